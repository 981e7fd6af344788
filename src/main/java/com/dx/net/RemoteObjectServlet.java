package com.dx.net;

import com.dx.common.Logger;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The /rmi end of RemoteHttpProxy: reads the serialized Arguments, calls the registered implementation
 * of the named interface and writes back a serialized Result.
 */
public class RemoteObjectServlet extends HttpServlet {

	// what a call carries: Arguments, the parameter types and the models, mail and lists the remote interfaces take
	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("com.dx.**;java.lang.*;java.util.*;java.sql.*;java.math.*;!*");

	public static <T> T getInstance(Class<T> intrf) {
		return RemoteObjectRepository.getInstance().get(intrf);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Result result;
		try {
			ObjectInputStream input = new ObjectInputStream(req.getInputStream());
			// The filter must be set before the first readObject. It limits which classes the body
			// may deserialize.
			input.setObjectInputFilter(FILTER);
			Arguments arguments = (Arguments) input.readObject();
			// The class is not initialized, so naming it runs none of its static code.
			Class<?> intrf = Class.forName(req.getParameter("class"), false, RemoteObjectServlet.class.getClassLoader());
			Object target = getInstance(intrf);
			// Only interfaces registered in RemoteObjectRepository can be called. Any other name
			// goes back as an exception.
			if (target == null)
				throw new ClassNotFoundException(intrf.getName() + " er ikke en registrert tjeneste");
			// The exact parameter types sent with the arguments select the overload.
			Method method = intrf.getMethod(req.getParameter("method"), arguments.getTypes());
			Logger.log(Logger.LogType.INFO, "RMI %s.%s fra %s", intrf.getName(), method.getName(), req.getRemoteAddr());
			result = new Result(method.invoke(target, arguments.getArgs()), null);
		} catch (InvocationTargetException e) {
			// The implementation's own exception, not the reflection wrapper, goes back to the
			// caller.
			result = new Result(null, e.getCause());
		} catch (Exception e) {
			result = new Result(null, e);
		}
		// Every request gets a Result, failures included.
		resp.setContentType("application/octet-stream");
		ObjectOutputStream output = new ObjectOutputStream(resp.getOutputStream());
		output.writeObject(result);
		output.flush();
	}
}
