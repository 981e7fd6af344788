package com.dx.ebillett.tests;

import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.stubs.LoginGateway;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

// Test set-up: MariaDB, and a sales-client login (as EbillettSeats.main prepares it) through the
// login-gateway and SSH stand-ins, both started here on 127.0.0.1 (surefire gives each test class its own JVM).
class SalesFixture {

	/**
	 * Set only after Database.initialize returns, so a failed start is tried again on the next
	 * call.
	 */
	private static boolean db;

	static synchronized void db() throws Exception {
		if (db) {
			return;
		}
		// MariaDB on the local default port, reached through the MySQL driver.
		Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/ebillett", "ebillett", "ebillett");
		db = true;
	}

	static void setting(String key, String value) {
		Settings.getInstance().setValue(key, value);
	}

	/**
	 * Returns early once connected, so all tests in one JVM share a single login and its set-up.
	 * It is synchronized so two callers don't run the set-up twice.
	 */
	static synchronized Connection login() throws Exception {
		db();
		Connection c = Connection.getInstance();
		if (c.isConnected()) {
			return c;
		}
		c.setApplicationValues(new EbillettApplicationValues("eBillett", null));
		Setup.initialize();
		CashRegisterManager.getInstance();
		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		setting("db-username", "ebillett");
		setting("db-password", "ebillett");
		setting("db-host", "127.0.0.1");
		setting("db-database", "ebillett");
		setting("kasse", "1");
		// Port 0 lets the system pick a free port; loginHost is then given the one it chose.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/login", new LoginGateway());
		gateway.start();
		setting("loginHost", "http://127.0.0.1:" + gateway.getAddress().getPort());
		SshServer ssh = SshServer.setUpDefaultServer();
		ssh.setHost("127.0.0.1");
		ssh.setPort(22);
		ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		ssh.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String user, String password, ServerSession session) {
				return "tunnel".equals(user) && "tunnel".equals(password);
			}
		});
		ssh.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		try {
			ssh.start();
		} catch (BindException e) {
			// the SSH stand-in of StubServers already listens (same tunnel/tunnel account)
		}
		c.login("salg", "salg");
		// The gateway serves only the login; the port is let go once it is done.
		gateway.stop(0);
		return c;
	}

	// Replaces the client's ticket printer with one that records what it is handed
	static List<Printable> recordPrints() throws Exception {
		final List<Printable> printed = new ArrayList<Printable>();
		// The private "printer" field is swapped by reflection. This holds for every later print
		// in this JVM.
		Field field = PrinterManager.class.getDeclaredField("printer");
		field.setAccessible(true);
		field.set(PrinterManager.getInstance(), new Printer() {
			public void initialize() {
			}

			public void print(List<? extends Printable> list) {
				printed.addAll(list);
			}

			public void cancel() {
			}

			public void close() {
			}
		});
		return printed;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	// Answers the dialog of that title once it shows, as a user would: with the window's close button
	// (JOptionPane.CLOSED_OPTION) or with a button of its JOptionPane
	static void answerDialog(final String title, final int option) {
		// Runs on its own thread because the caller then blocks in the modal dialog this thread
		// closes.
		new Thread() {
			public void run() {
				try {
					waitFor(new Check() {
						public boolean ok() throws Exception {
							for (final Window w : Window.getWindows()) {
								if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
									Thread.sleep(300);
									// The dialog is closed or answered on the event thread, as
									// Swing requires.
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											if (option == JOptionPane.CLOSED_OPTION) {
												w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
											} else {
												((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(option);
											}
										}
									});
									return true;
								}
							}
							return false;
						}
					});
				} catch (Exception e) {
					// This only ends this thread; the test sees it only as the dialog staying
					// open, caught by the test's timeout.
					throw new RuntimeException(e);
				}
			}
		}.start();
	}

	// The first rows of the deletes the model tells its table of from now on
	static List<Integer> deletedRows(TableModel model) {
		final List<Integer> rows = new ArrayList<Integer>();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.DELETE) {
					// Only the first row of each delete event is kept. A delete of one row at a
					// time gives one entry per row.
					rows.add(e.getFirstRow());
				}
			}
		});
		return rows;
	}

	// Waits up to 10 s for work the program hands to other threads
	static boolean waitFor(Check check) throws Exception {
		// 100 tries 100 ms apart, about 10 s. The check runs on the caller's thread.
		for (int i = 0; i < 100; i++) {
			if (check.ok()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
