/*
 * Gives the server tests a local MySQL demo database and the web servlets running in-process under
 * Jetty. initDatabase points both the Settings singleton and Database at the database and puts
 * LoadingPage in silent mode. startJetty then initialises Velocity and starts Jetty with four
 * contexts, and url builds the base address from the started connector. Callers run initDatabase
 * before startJetty and stop the returned Server themselves.
 */
package com.dx.server.tests;

import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.web.PageHandler;
import com.dx.ebillett.web.ServerWhoAmI;
import com.dx.net.RemoteObjectServlet;
import com.dx.reporting.ReportServlet;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.velocity.app.Velocity;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

// Shared set-up of the server tests: the demo database and HttpServer's servlets in-process on 127.0.0.1.
class ServerTests {

	/**
	 * The same host, port, database and credentials go into the db-* settings and into
	 * Database.initialize. The JDBC URL repeats them by hand, so it must change together with the
	 * array.
	 */
	static void initDatabase() throws Exception {
		String[][] values = { { "db-host", "127.0.0.1" }, { "db-port", "3306" }, { "db-database", "ebillett" }, { "db-username", "ebillett" },
				{ "db-password", "ebillett" } };
		for (int i = 0; i < values.length; i++) {
			Settings.getInstance().setValue(values[i][0], values[i][1]);
		}
		Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/ebillett", "ebillett", "ebillett");
		// A static setter, so the silent mode holds for the whole test JVM.
		LoadingPage.setSilent(true);
	}

	// The contexts HttpServer.main registers, on a free port; the port is the connector's local port
	static Server startJetty() throws Exception {
		Properties props = new Properties();
		// Velocity is set up through its static singleton, so every startJetty call runs this init
		// again.
		props.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.AvalonLogChute");
		Velocity.init(props);
		Server server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(freePort());
		server.addConnector(connector);
		// Each Context registers itself with server in its constructor, so no reference is kept;
		// the servlet takes every path under its context path.
		new Context(server, "/ebs", Context.SESSIONS).addServlet(new ServletHolder(new PageHandler()), "/*");
		new Context(server, "/rmi", Context.SESSIONS).addServlet(new ServletHolder(new RemoteObjectServlet()), "/*");
		new Context(server, "/reports", Context.SESSIONS).addServlet(new ServletHolder(new ReportServlet()), "/*");
		new Context(server, "/whoami", Context.SESSIONS).addServlet(new ServletHolder(new ServerWhoAmI()), "/*");
		server.start();
		return server;
	}

	static String url(Server server) {
		// Only meaningful after start: the first connector is the one added in startJetty, and
		// getLocalPort gives the port it actually bound.
		return "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
	}

	/**
	 * Binding a ServerSocket to port 0 makes the system pick a free port; the socket is closed so
	 * Jetty can bind that port.
	 */
	static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
