package com.dx.stubs;

import com.dx.common.Settings;
import com.dx.db.Database;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

/**
 * Starts every stand-in for the outside servers, all on 127.0.0.1: the vendor's web (https on 443,
 * by Host header), the SSH server of the tunnels (22), the payment host and reports.example (http on 80)
 * and the mail server (SMTP, GreenMail). Reads settings.xml of the working directory.
 */
public class StubServers {

	public static void main(String[] args) throws Exception {
		final Settings settings = Settings.getInstance();
		Database.initialize("com.mysql.jdbc.Driver", String.format("jdbc:mysql://%s:%d/%s", settings.getValue("db-host"), settings.getValueAsInteger("db-port", 3306),
				settings.getValue("db-database")), settings.getValue("db-username"), settings.getValue("db-password"));

		final HashMap<String, HttpHandler> sites = new HashMap<String, HttpHandler>();
		sites.put("admgw.tickets.example", new LoginGateway());
		sites.put("shop.example", new TicketPdfs());
		sites.put("pay.tickets.example", new TicketPdfs());
		sites.put("pay.ticketportal.example", new TicketPdfs());
		sites.put("legacy.example", new LegacyReports());
		char[] storePassword = settings.getValue("stub-keystore-password", "stubpass").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(settings.getValue("stub-keystore", "stubs/stub-keystore.p12")), storePassword);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, storePassword);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer web = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		web.setHttpsConfigurator(new HttpsConfigurator(ssl));
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				HttpHandler site = sites.get(ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""));
				if (site == null) {
					answer(ex, 404, "text/plain", "Ukjent vert".getBytes());
				} else {
					site.handle(ex);
				}
			}
		});
		web.start();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/eb_refund.php", new PaymentHost());
		http.createContext("/reports/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().set("Location", serverUrl() + ex.getRequestURI());
				answer(ex, 302, "text/plain", new byte[0]);
			}
		});
		http.start();

		SshServer ssh = SshServer.setUpDefaultServer();
		ssh.setHost("127.0.0.1");
		ssh.setPort(22);
		ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		ssh.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String username, String password, ServerSession session) {
				return username.equals(tunnelUser()) && password.equals(tunnelPassword());
			}
		});
		ssh.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		ssh.start();

		new GreenMail(new ServerSetup(settings.getValueAsInteger("mail-port", 2525), "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).start();
		System.out.println("Stand-ins kjører");
	}

	static String serverUrl() {
		return "http://127.0.0.1:" + Settings.getInstance().getValueAsInteger("port", 8090);
	}

	static String tunnelUser() {
		return Settings.getInstance().getValue("tunnel-username", "tunnel");
	}

	static String tunnelPassword() {
		return Settings.getInstance().getValue("tunnel-password", "tunnel");
	}

	static Map<String, String> params(String encoded) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
