/*
 * Checks that the basket has included rows and that the show still takes reservations, then asks
 * for a name and phone number. On a background thread it creates a reservation for the logged-in
 * partner and hands it to the basket's reserve. A loading page shows during the work and is closed
 * afterwards.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Reservation;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

// Reserves the included rows of the shopping basket in a customer's name.
public class ReservationAction extends GenericAction {

	public ReservationAction() {
		super("Reserver", "Reserver billettene i handlekurven", null, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
	}

	public void actionPerformed(ActionEvent e) {
		final ShoppingBasket basket = ShoppingBasket.getInstance();
		// The empty check comes first, so an empty basket never reaches the reservation check.
		if (!basket.hasIncludedEntries()) {
			MainFrame.showInfo("Handlekurven er tom", "Reserver");
			return;
		}
		if (!basket.canReservate()) {
			MainFrame.showWarning("Forestillingen tar ikke imot (flere) reservasjoner", "Reserver");
			return;
		}
		JTextField name = new JTextField(20);
		JTextField phone = new JTextField(12);
		JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
		panel.add(new JLabel("Navn"));
		panel.add(name);
		panel.add(new JLabel("Telefon"));
		panel.add(phone);
		// Cancel or a blank name ends the action with nothing created; the phone number may be
		// empty.
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), panel, "Reserver", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || name.getText().trim().length() == 0) {
			return;
		}
		// Copied into final locals so that the thread below can read them.
		final String navn = name.getText().trim();
		final String telefon = phone.getText().trim();
		new Thread(new Runnable() {
			public void run() {
				LoadingPage.getInstance().showLoading("Reserverer");
				try {
					// The reservation row must exist before the basket can reserve tickets into
					// it; its number is shown to the user after reserve returns.
					Reservation r = DataObject.create(Reservation.class, Connection.getInstance().getPartner().getPartnerID(), navn, telefon);
					basket.reserve(r);
					MainFrame.showInfo("Reservert på " + navn + ", reservasjonsnummer " + r.getResNr(), "Reservert");
				} catch (Exception ex) {
					MainFrame.showError(ex);
				} finally {
					// In finally so the loading page closes on success and on error alike.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
