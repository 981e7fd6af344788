/*
 * The main Swing window. It shows a login panel, logs in on a worker thread, and as a Connection
 * listener swaps in the program's content on connect and the login panel on disconnect. All swaps
 * run on the event thread. Static methods give other classes the frame, the optional desktop pane
 * and the shared error, info and warning dialogs. The constructor sets the static frame reference,
 * so it must run before anything that needs getMainFrame or a parented dialog.
 */
package com.dx.ebillett.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.DisconnectedListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The application window of the Swing programs: a login screen until the user is logged in,
 * then the program's content; back to the login screen on disconnect. Holds the common dialogs.
 */
public class MainFrame extends JFrame implements ConnectionListener, DisconnectedListener {

	/**
	 * Set by the constructor, so the last frame built is the one used; it is null before then, and
	 * the static dialogs then have no parent.
	 */
	private static MainFrame mainFrame;
	/**
	 * Null unless a program calls setDesktopPane; DXInternalFrame falls back to a plain dialog
	 * when it is null.
	 */
	private static JDesktopPane desktopPane;

	private JComponent content;
	private JPanel loginPanel;
	private JTextField txtUser = new JTextField(16);
	private JPasswordField txtPassword = new JPasswordField(16);
	private JButton btnLogin = new JButton("Logg inn");

	public MainFrame(String title, JComponent content) {
		super(title);
		mainFrame = this;
		this.content = content;
		// The window does not close by itself; closing it goes through
		// Connection.disconnect(true), the same call ExitAction makes.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Connection.getInstance().disconnect(true);
			}
		});
		// The loading overlay becomes this frame's glass pane, so LoadingPage covers the whole
		// window.
		setGlassPane(LoadingPage.getInstance());
		loginPanel = buildLoginPanel(title);
		// Registering before the login panel is shown ensures that a later successful login
		// reaches connect and swaps in the content.
		Connection.getInstance().addConnectionListener(this);
		Connection.getInstance().addDisconnectListener(this);
		setContentPane(loginPanel);
		setSize(1280, 900);
		setLocationRelativeTo(null);
		setVisible(true);
		txtUser.requestFocusInWindow();
	}

	private JPanel buildLoginPanel(String title) {
		// The title spans both columns in row 0. Each label and its field share a row and are
		// placed left to right, and the button sits right-aligned in column 1 of row 3.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		JLabel lblTitle = new JLabel(title);
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, 24f));
		c.gridwidth = 2;
		panel.add(lblTitle, c);
		c.gridwidth = 1;
		c.gridy = 1;
		panel.add(new JLabel("Brukernavn"), c);
		panel.add(txtUser, c);
		c.gridy = 2;
		panel.add(new JLabel("Passord"), c);
		panel.add(txtPassword, c);
		c.gridy = 3;
		c.gridx = 1;
		c.anchor = GridBagConstraints.EAST;
		panel.add(btnLogin, c);
		// One listener serves the button and Enter in either field, so pressing Enter anywhere on
		// the panel logs in.
		ActionListener login = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		};
		btnLogin.addActionListener(login);
		txtUser.addActionListener(login);
		txtPassword.addActionListener(login);
		return panel;
	}

	private void login() {
		final String user = txtUser.getText().trim();
		final String password = new String(txtPassword.getPassword());
		// Disabling the button blocks a second login while one is running; the finally block turns
		// it back on whether the login succeeded or failed.
		btnLogin.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					Connection.getInstance().login(user, password);
				} catch (Exception e) {
					// Some exceptions carry no message, so toString is used to give the dialog
					// some text.
					showError(e.getMessage() != null ? e.getMessage() : e.toString(), "Innlogging feilet", e);
				} finally {
					// Clears the password and re-enables the button on the event thread, since
					// this code runs on the worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							txtPassword.setText("");
							btnLogin.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Callers may be on any thread, such as the login worker, so the content change is posted to
	 * the event thread.
	 */
	private void swap(final JComponent component) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setContentPane(component);
				validate();
				repaint();
				// On return to login the user name is kept and focus goes to the password.
				if (component == loginPanel) {
					txtPassword.requestFocusInWindow();
				} else {
					// After login, focus goes to the frame's first focusable component when there
					// is one.
					Component first = getFocusTraversalPolicy().getDefaultComponent(MainFrame.this);
					if (first != null) {
						first.requestFocusInWindow();
					}
				}
			}
		});
	}

	public void connect() throws Exception {
		swap(content);
	}

	public void disconnect() {
		swap(loginPanel);
	}

	public void disconnected() {
		swap(loginPanel);
	}

	/**
	 * Null, so no text is shown for this listener while the login runs.
	 */
	public String getDescription() {
		return null;
	}

	public static MainFrame getMainFrame() {
		return mainFrame;
	}

	public static void setDesktopPane(JDesktopPane pane) {
		desktopPane = pane;
	}

	public static JDesktopPane getDesktopPane() {
		return desktopPane;
	}

	public static void showError(Throwable e) {
		// Falls back to toString when the exception has no message.
		showError(mainFrame, e.getMessage() != null ? e.getMessage() : e.toString(), "Feil", e);
	}

	public static void showError(String message, String title) {
		show(mainFrame, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(String message, String title, Throwable e) {
		showError(mainFrame, message, title, e);
	}

	public static void showError(Component parent, String message, String title, Throwable e) {
		// Passes the error to ExceptionHandler before the dialog opens, so it is recorded even if
		// the user just closes the dialog.
		ExceptionHandler.handle(message, e);
		show(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showInfo(String message, String title) {
		show(mainFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(String message, String title) {
		show(mainFrame, message, title, JOptionPane.WARNING_MESSAGE);
	}

	private static void show(Component parent, String message, String title, int type) {
		GuiUtil.show(parent, message, title, type);
	}
}
