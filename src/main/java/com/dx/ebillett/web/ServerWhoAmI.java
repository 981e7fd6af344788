package com.dx.ebillett.web;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /whoami: answers the caller's address as seen by the server.
 */
public class ServerWhoAmI extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		// This is the direct peer's address; behind a proxy it is the proxy's.
		resp.getWriter().println(req.getRemoteAddr());
	}
}
