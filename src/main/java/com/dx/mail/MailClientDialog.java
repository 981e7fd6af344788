/*
 * Modal dialog owned by the main frame that wraps a MailClient and passes every user decision to a
 * MailClientListener. The Send button, the Avbryt button and the window's close box each call the
 * listener with the form. No shown code here hides or disposes the dialog. display is the call
 * that puts it on screen.
 */
package com.dx.mail;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.dx.common.GuiUtil;

/**
 * Window in which the user writes an e-mail (a MailClient) and presses "Send" or "Avbryt"; the
 * listener is told which and closes the dialog when done.
 */
public class MailClientDialog extends JDialog {

	private MailClient mailClient;

	public MailClientDialog(MailClientListener listener) {
		this(listener, null);
	}

	public MailClientDialog(final MailClientListener listener, String from) {
		super(GuiUtil.getMainFrame(), "Send epost", true);
		mailClient = new MailClient(from);
		// The close box does nothing on its own, so it can be routed to the listener's cancel just
		// like the Avbryt button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				listener.cancel(mailClient);
			}
		});
		JButton btnSend = new JButton("Send");
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.sendMail(mailClient);
			}
		});
		JButton btnCancel = new JButton("Avbryt");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.cancel(mailClient);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnCancel);
		// Cancel is added before Send, so with right alignment Send ends up at the far right.
		buttons.add(btnSend);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(mailClient, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	public MailClient getMailClient() {
		return mailClient;
	}

	// shows the dialog without waiting for it to be closed
	public void display() {
		// Because the dialog is modal, setVisible blocks until it closes; running it later on the
		// event thread keeps that block out of the caller.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pack();
				setLocationRelativeTo(getOwner());
				setVisible(true);
			}
		});
	}
}
