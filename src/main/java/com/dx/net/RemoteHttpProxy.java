/*
 * Turns calls on a remote interface into HTTP requests. getInstance returns a dynamic proxy whose
 * invoke serializes the arguments and posts them through a local SSH tunnel to the endpoint's
 * /rmi/ path, with the interface and method names in the query. It then deserializes a Result. On
 * the server side, getInstance returns the servlet's object directly instead. initialize must set
 * the endpoint, tunnel target and credentials, which are static and shared by all proxies, before
 * the first remote call.
 */
package com.dx.net;

import com.dx.common.EbillettProxy;
import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.seats.RemoteReservations;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Base64;

public class RemoteHttpProxy implements InvocationHandler {
	/**
	 * The interface the proxy implements; its name is sent as the class parameter.
	 */
	private Class<?> intrf;
	private static final String UTF_8 = "UTF-8";
	/**
	 * Read once when the class loads, from the ebillett-server setting, with 8080 as the default.
	 */
	private static final int WEB_PORT = Settings.getInstance().getValueAsInteger("ebillett-server", 8080);
	private static final String HOST = Settings.getInstance().getValue("ebillett-server-host", "app.host.example");
	private static String endpointBaseUrl;
	private static String proxyHost;
	private static int proxyPort;
	private static String user;
	private static String password;

	public RemoteHttpProxy(Class<?> intrf) {
		this.intrf = intrf;
	}

	public static <T> T getInstance(Class<T> intrf) {
		if (RemoteObjectRepository.isOnServer())
			return RemoteObjectServlet.getInstance(intrf);
		// Each call on the returned object goes to invoke on this handler.
		return (T) Proxy.newProxyInstance(RemoteHttpProxy.class.getClassLoader(), new Class[] { intrf }, new RemoteHttpProxy(intrf));
	}

	public static void initialize(String endpointBaseUrl, String proxyHost, int proxyPort, String user, String password) {
		RemoteHttpProxy.endpointBaseUrl = endpointBaseUrl;
		RemoteHttpProxy.proxyHost = proxyHost;
		RemoteHttpProxy.proxyPort = proxyPort;
		RemoteHttpProxy.user = user;
		RemoteHttpProxy.password = password;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			Arguments arguments = new Arguments(args, method.getParameterTypes());
			// For method m on interface a.B the query is class=a.B&method=m; the parameter types
			// travel inside Arguments.
			String params = String.format("%s=%s&%s=%s", URLEncoder.encode("class", UTF_8), URLEncoder.encode(intrf.getName(), UTF_8), URLEncoder.encode("method", UTF_8),
					URLEncoder.encode(method.getName(), UTF_8));
			int tunnelPort = SshTunnelService.ensureConnect(new SshTunnel(proxyHost, proxyPort));
			EbillettProxy p = new EbillettProxy("127.0.0.1", tunnelPort);
			URL url = new URL(endpointBaseUrl + "/rmi/?" + params);
			URLConnection conn = IOUtil.openConnection(url, p);
			// User a and password b encode as YTpi; getBytes uses the platform default charset.
			conn.setRequestProperty("Authorization", "Basic " + new String(Base64.getEncoder().encode((user + ":" + password).getBytes())));
			conn.setDoOutput(true);
			/* Skriv data */
			conn.setRequestProperty("Content-Type", "text/plain");
			OutputStream out = conn.getOutputStream();
			ObjectOutputStream output = new ObjectOutputStream(out);
			output.writeObject(arguments);
			// Closing flushes the serialized arguments before the response is requested.
			output.close();

			/* Og hent respons */
			InputStream in = conn.getInputStream();
			ObjectInputStream input = new ObjectInputStream(in);

			Result result = (Result) input.readObject();
			input.close();
			// A server-side Exception thrown here is caught below and goes through the same
			// declared-type check as a transport error.
			if (result.getException() != null) {
				throw result.getException();
			}
			return result.getResult();
		} catch (InvalidClassException e) {
			// readObject raises this when a class is not serialization-compatible on the two ends;
			// it becomes an unchecked error asking the user to log out and in again.
			throw new RuntimeException("Det er en annen versjon på serveren enn den du kjører, logg ut og inn igjen for å oppdatere");
		} catch (Exception e) {
			e.printStackTrace();
			// the server's exception, or a transport error as the RemoteException the remote interfaces declare
			for (Class<?> type : method.getExceptionTypes())
				if (type.isInstance(e))
					throw e;
			// Undeclared checked exceptions are wrapped, since a dynamic proxy throwing one would
			// surface as UndeclaredThrowableException.
			throw e instanceof RuntimeException ? e : new RemoteException(e.getMessage(), e);
		}
	}

	public static void main(String[] args) {
		try {
			// Timing loop that prints each call's duration with the running mean; 30 ms then 50 ms
			// gives a mean of 40 ms. It ends only on an exception or interruption.
			int invocations = 0;
			long totalTime = 0;
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("RemoteHttpProxy", null));
			Connection.getInstance().login(Settings.getInstance().getValue("username"), Settings.getInstance().getValue("password"));
			Partner p = new Partner();
			while (true) {
				long start = System.currentTimeMillis();
				getInstance(RemoteReservations.class).hasExpiredReservations(p);
				long end = System.currentTimeMillis();
				totalTime += end - start;
				// ++invocations runs before the division, so the first pass divides by 1.
				System.out.println(String.format("Checked in %dms, current mean time is %dms", end - start, totalTime / (++invocations)));
				Thread.sleep(10);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String getHost() {
		return HOST;
	}

	public static int getPort() {
		return WEB_PORT;
	}

}
