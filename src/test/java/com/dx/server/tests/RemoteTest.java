/*
 * Starts, once per class, every server a client login needs inside this JVM: Jetty for the
 * eBillett server, an HTTP login gateway, an SSH server on port 22 and a GreenMail SMTP server,
 * with their addresses written into Settings. The tests log in through Connection and make typed
 * remote calls through RemoteHttpProxy and SshTunnelService. They check both the results and the
 * exceptions that reach the caller. Connection is a singleton shared by all tests, so the update
 * test first logs out any session an earlier login left open.
 */
package com.dx.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.seats.RemoteReservations;
import com.dx.ebillett.server.RemoteRefund;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;
import com.dx.net.SshTunnelService;
import com.dx.stubs.LoginGateway;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;

import javax.mail.internet.MimeMessage;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;

/**
 * The client's way to the server: login through the gateway stand-in and the SSH tunnel (JSch on port 22,
 * MINA SSHD here), and /rmi calls through RemoteHttpProxy. Client and server share this JVM, so the
 * proxies must be made before the server's RemoteObjectRepository exists (surefire forks per class).
 */
public class RemoteTest {

	private static Server jetty;
	private static SshServer ssh;
	private static com.sun.net.httpserver.HttpServer gateway;
	private static GreenMail mail;

	@BeforeClass
	public static void start() throws Exception {
		ServerTests.initDatabase();
		jetty = ServerTests.startJetty();
		Settings settings = Settings.getInstance();
		// Both port and ebillett-server get Jetty's bound port, read from its first connector.
		settings.setValue("port", jetty.getConnectors()[0].getLocalPort());
		settings.setValue("ebillett-server-host", "127.0.0.1");
		settings.setValue("ebillett-server", jetty.getConnectors()[0].getLocalPort());
		gateway = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/login", new LoginGateway());
		gateway.start();
		settings.setValue("loginHost", "http://127.0.0.1:" + gateway.getAddress().getPort());
		ssh = SshServer.setUpDefaultServer();
		ssh.setHost("127.0.0.1");
		// A fixed, privileged port; a BindException is handled below, but any other start failure
		// fails the whole class.
		ssh.setPort(22);
		ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Accepts only the account that SshTunnelService.initialize passes in these tests.
		ssh.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String username, String password, ServerSession session) {
				return username.equals("tunnel") && password.equals("tunnel");
			}
		});
		// Forwarding is allowed in every direction, so the tunnel can reach Jetty.
		ssh.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		try {
			ssh.start();
		} catch (BindException e) {
			ssh = null; // the SSH stand-in of StubServers listens already, with the same account
		}
		// The SMTP port is written to Settings before GreenMail starts on it, so the server's mail
		// sending reaches it.
		int mailPort = ServerTests.freePort();
		settings.setValue("mail-host", "127.0.0.1");
		settings.setValue("mail-port", mailPort);
		mail = new GreenMail(new ServerSetup(mailPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// ssh is null when port 22 was already taken, and then it is not stopped here.
		mail.stop();
		if (ssh != null) {
			ssh.stop(true);
		}
		gateway.stop(0);
		jetty.stop();
	}

	@Test
	public void login() throws Exception {
		Connection connection = Connection.getInstance();
		// The application name is the one the successful-login log check filters on.
		connection.setApplicationValues(new EbillettApplicationValues("EbillettSeats", ""));
		String failed = "select count(*) from user_login_log where username = 'salg' and status = 'failed'";
		// Counts are taken before each login, so the checks hold however many rows earlier runs
		// left.
		int failedBefore = Database.count(failed);
		try {
			connection.login("salg", "feil");
			fail("logget inn med feil passord");
		} catch (ConnectionException e) {
			assertEquals("Ugyldig bruker eller passord", e.getMessage());
			assertFalse(connection.isConnected());
		}
		assertEquals(failedBefore + 1, Database.count(failed));
		String logged = "select count(*) from user_login_log where user_id = 2 and status = 'ok' and applikasjon_beskrivelse = 'EbillettSeats'";
		int before = Database.count(logged);
		AccessToken token = connection.login("salg", "salg");
		assertTrue(connection.isConnected());
		assertEquals(2, token.getUserID());
		assertEquals(9, token.getAuthorizationLevel());
		assertEquals(1, connection.getPartner().getPartnerID());
		assertEquals(before + 1, Database.count(logged));
	}

	// a failed call (here the server answers 404) reaches the caller as the RemoteException the interface declares
	@Test
	public void failedCallThrowsRemoteException() throws Exception {
		// The base URL points at a path Jetty does not serve, so every /rmi call gets a 404.
		RemoteHttpProxy.initialize(ServerTests.url(jetty) + "/finnesikke", "127.0.0.1", jetty.getConnectors()[0].getLocalPort(), "salg", "salg");
		SshTunnelService.initialize("127.0.0.1", "tunnel", "tunnel");
		try {
			// made directly: getInstance gives the server's own object once another test has made a call
			RemoteReservations reservations = (RemoteReservations) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RemoteReservations.class },
					new RemoteHttpProxy(RemoteReservations.class));
			reservations.hasExpiredReservations(new Partner());
			fail("kallet lyktes uten tjener");
		} catch (RemoteException e) {
			// The message names the URL that was tried: the base path followed by /rmi/.
			assertTrue(e.getMessage(), e.getMessage().contains("/finnesikke/rmi/"));
		}
	}

	@Test
	public void remoteCalls() throws Exception {
		String url = ServerTests.url(jetty);
		RemoteHttpProxy.initialize(url, "127.0.0.1", jetty.getConnectors()[0].getLocalPort(), "salg", "salg");
		SshTunnelService.initialize("127.0.0.1", "tunnel", "tunnel");
		RemoteReservations reservations = RemoteHttpProxy.getInstance(RemoteReservations.class);
		MailSender sender = RemoteHttpProxy.getInstance(MailSender.class);
		RemoteRefund refund = RemoteHttpProxy.getInstance(RemoteRefund.class);

		// A partner of its own keeps these reservations apart from the demo data; the finally
		// block removes all three kinds of row.
		long partnerID = Database.execute("insert into ixpartner (navn) values ('RMI-test')");
		try {
			Partner partner = DataObject.load(Partner.class, "select * from ixpartner where partner_id = ?", partnerID).get(0);
			// This reservation expires a day from now, so there is no expired one yet.
			long open = Database.execute("insert into reservasjon (partner_id, navn, utloper) values (?, 'Åpen', now() + interval 1 day)", partnerID);
			Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, price_id) values (?, 1, 1)", open);
			assertFalse(reservations.hasExpiredReservations(partner));
			// An hour past its expiry, which turns the answer to true.
			long expired = Database.execute("insert into reservasjon (partner_id, navn, utloper) values (?, 'Utløpt', now() - interval 1 hour)", partnerID);
			Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, price_id) values (?, 1, 1)", expired);
			assertTrue(reservations.hasExpiredReservations(partner));
		} finally {
			// Details go first because they point to the reservations.
			Database.execute("delete from reservasjon_detaljer where reservasjon_id in (select id from reservasjon where partner_id = ?)", partnerID);
			Database.execute("delete from reservasjon where partner_id = ?", partnerID);
			Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		}

		// the server's exception reaches the caller: a receipt that is no completed purchase
		try {
			// An empty Ebreceipt is no completed purchase, so the server refuses it and its
			// message reaches the caller unchanged.
			refund.refund(new Ebreceipt(), 1, 1);
			fail("refunderte et ugyldig kjøp");
		} catch (Exception e) {
			assertEquals("Ikke et gyldig kjøp", e.getMessage());
		}

		// MailSender: the server sends the Mail over SMTP to mail-host
		MailClient client = new MailClient("post@kulturhus.example");
		client.addTo("nina@example.com");
		client.setSubject("Dine billetter");
		Mail message = new Mail();
		// configure fills the Mail from the client, and the From name is set afterwards.
		message.configure(client);
		message.getFrom().setName("Demo Kulturhus");
		sender.sendMail(message);
		// Waits up to five seconds for one message to reach GreenMail.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage received = mail.getReceivedMessages()[0];
		assertEquals("Dine billetter", received.getSubject());
		assertEquals("nina@example.com", received.getAllRecipients()[0].toString());
		// The received From joins the name set on the Mail with the client's address.
		assertEquals("Demo Kulturhus <post@kulturhus.example>", received.getFrom()[0].toString());
	}

	@Test
	public void updateFailureAtLoginLeavesClientLoggedOut() throws Exception {
		Connection connection = Connection.getInstance();
		connection.setApplicationValues(new EbillettApplicationValues("EbillettSeats", ""));
		if (connection.isConnected()) { // login() ran first
			connection.disconnect(false);
			// Polls until the shared connection reports itself closed before the next login.
			while (connection.isConnected()) {
				Thread.sleep(100);
			}
		}
		// A listener whose connect fails with a PatchException, as a failed update would during
		// login.
		com.dx.ebillett.connection.ConnectionListener update = new com.dx.ebillett.connection.ConnectionListener() {
			public void connect() throws Exception {
				throw new com.dx.ebillett.update.PatchException("ingen oppdatering");
			}

			public void disconnect() {
			}

			public String getDescription() {
				return null;
			}
		};
		// Registered only for this login and removed in finally, so the shared Connection keeps no
		// failing listener for later tests.
		connection.addConnectionListener(update);
		try {
			connection.login("salg", "salg");
			fail("logget inn uten oppdatering");
		} catch (ConnectionException e) {
			// The ConnectionException message wraps the listener's own message after a fixed
			// prefix.
			assertEquals("Kunne ikke laste ned oppdatering: ingen oppdatering", e.getMessage());
		} finally {
			connection.removeConnectionListener(update);
		}
		assertFalse(connection.isConnected());
	}
}
