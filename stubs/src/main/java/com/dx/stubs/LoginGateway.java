package com.dx.stubs;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's login gateway admgw.tickets.example/login: a plain sign-in that checks
 * username/password against ixusers (user id 0 when they don't match) and answers the JSON Connection.tryLoginEbillett reads
 * (SSH tunnel, database connection string, server base URL, proxy and auth, user id).
 */
public class LoginGateway implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = StubServers.params(new String(IOUtil.readFully(ex.getRequestBody()), "UTF-8"));
		try {
			List<DefaultDataObject> users = DataObject.load(DefaultDataObject.class,
					"select user_id from ixusers where username = ? and password = ? and (inaktiv is null or not inaktiv)", form.get("username"), form.get("password"));
			// an unknown user or a wrong password gets user id 0 and no server account: the client then finds no user, logs the failed attempt and refuses
			boolean known = !users.isEmpty();
			Settings settings = Settings.getInstance();
			int port = settings.getValueAsInteger("port", 8090);
			String json = String.format("{\"tunnel\": {\"host\": \"127.0.0.1\", \"username\": %s, \"password\": %s},"
					+ " \"database\": {\"connection_string\": %s},"
					+ " \"server\": {\"base_url\": %s, \"proxy\": {\"host\": \"127.0.0.1\", \"port\": %d}, \"auth\": {\"username\": %s, \"password\": %s}},"
					+ " \"user\": {\"id\": %s}}",
					quote(StubServers.tunnelUser()), quote(StubServers.tunnelPassword()),
					quote(String.format("%s:%s@tcp(%s:%d)/%s", settings.getValue("db-username"), settings.getValue("db-password"), settings.getValue("db-host"),
							settings.getValueAsInteger("db-port", 3306), settings.getValue("db-database"))),
					quote(StubServers.serverUrl()), port, known ? quote(form.get("username")) : "null", known ? quote(form.get("password")) : "null", known ? users.get(0).getString("user_id") : "0");
			StubServers.answer(ex, 200, "application/json", json.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			StubServers.answer(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
