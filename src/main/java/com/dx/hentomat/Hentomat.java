/*
 * Builds a full-screen, undecorated kiosk window with two cards, a waiting screen and an admin
 * screen with back and exit buttons, and wires a keyboard-wedge scanner to it. main sets the
 * connection's application values and the keyboard manager before creating the window. It then
 * registers the scanner listener, which receives the status label and the window. Only after
 * showing the window does it log in with the username and password from settings. Card switching
 * goes through show, which the back button uses.
 */
package com.dx.hentomat;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// The pick-up kiosk (hentomat): customers swipe the card they paid with and their eBilletter are printed.
public class Hentomat extends JFrame implements ActionListener {
	private CardLayout cards = new CardLayout();
	private JPanel pnlCards = new JPanel(cards);
	/**
	 * Shared with the scanner listener created in main; the html wrapper lets long text wrap
	 * inside the label.
	 */
	private JLabel lblStatus = new JLabel("<html><body>Venter p\u00e5 kort...</body></html>", SwingConstants.CENTER);
	private JButton btnBack = new JButton("Tilbake");
	private JButton btnExit = new JButton("Avslutt hentomat");

	public Hentomat() {
		super("Hentomat");
		JPanel pnlMain = new JPanel(new BorderLayout());
		pnlMain.setBackground(Color.white);
		JLabel lblTitle = new JLabel("Hent dine eBilletter: dra kortet du betalte med", SwingConstants.CENTER);
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, 30f));
		lblStatus.setFont(lblStatus.getFont().deriveFont(28f));
		pnlMain.add(lblTitle, BorderLayout.NORTH);
		pnlMain.add(lblStatus, BorderLayout.CENTER);
		JPanel pnlAdmin = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 100));
		pnlAdmin.add(btnBack);
		pnlAdmin.add(btnExit);
		btnBack.addActionListener(this);
		btnExit.addActionListener(this);
		pnlCards.add(pnlMain, "main");
		pnlCards.add(pnlAdmin, "admin");
		setContentPane(pnlCards);
		// setUndecorated has to be called while the frame is not yet displayable, and it does not
		// become displayable until setVisible in main.
		setUndecorated(true);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setSize(1024, 768);
	}

	// shows the card "main" (waiting for a card) or "admin" (opened by the admin card)
	public void show(String card) {
		cards.show(pnlCards, card);
	}

	public void actionPerformed(ActionEvent e) {
		// Exit ends the process at once; the only other button, Tilbake, falls through to the
		// waiting card.
		if (e.getSource() == btnExit) {
			System.exit(0);
		}
		show("main");
	}

	public static void main(String[] args) throws Exception {
		// Application values are set before anything else uses the connection.
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Hentomat", "hentomat.exe"));
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		Hentomat hentomat = new Hentomat();
		GuiUtil.setMainFrame(hentomat);
		KeyboardHidScanner scanner = new KeyboardHidScanner();
		scanner.addWedgeScannerListener(new HentomatWedgeListener(hentomat.lblStatus, hentomat));
		// The HID scanner is registered with DXKeyboardManager, the same object installed as the
		// KeyboardManager instance above.
		DXKeyboardManager.getInstance().addWedgeScannerListener(scanner);
		hentomat.setVisible(true);
		// Login runs on the main thread after setVisible, so the waiting screen is already
		// requested before this call returns.
		Connection.getInstance().login(Settings.getInstance().getValue("username"), Settings.getInstance().getValue("password"));
	}
}
