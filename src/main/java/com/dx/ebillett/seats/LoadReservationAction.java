/*
 * Asks for a reservation number or name, looks up matching reservations of the logged-in partner
 * and passes the chosen one to the shopping basket's loadReservation. One match is taken directly,
 * several let the user pick from a list, and none shows a message.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Reservation;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

// Finds a reservation by number or name and puts its tickets into the shopping basket for pick-up.
public class LoadReservationAction extends GenericAction {

	public LoadReservationAction() {
		super("Hent reservasjon", "Legg en reservasjon i handlekurven");
	}

	public void actionPerformed(ActionEvent e) {
		String input = JOptionPane.showInputDialog(MainFrame.getMainFrame(), "Reservasjonsnummer eller navn", "Hent reservasjon", JOptionPane.QUESTION_MESSAGE);
		// Cancel returns null and blank input is ignored, so neither runs a query.
		if (input == null || input.trim().length() == 0) {
			return;
		}
		try {
			// The trimmed input must equal res_nr or appear anywhere in navn; the highest
			// reservation numbers come first, so the first entry is the preselected choice below.
			List<Reservation> list = DataObject.load(Reservation.class, "select * from reservasjon where partner_id = ? and (res_nr = ? or navn like ?) order by res_nr desc",
					Connection.getInstance().getPartner().getPartnerID(), input.trim(), "%" + input.trim() + "%");
			Reservation r = null;
			if (list.size() == 1) {
				r = list.get(0);
			} else if (list.size() > 1) {
				// Cancelling this choice gives null, which skips the load.
				r = (Reservation) JOptionPane.showInputDialog(MainFrame.getMainFrame(), "Velg reservasjon", "Hent reservasjon", JOptionPane.QUESTION_MESSAGE, null, list.toArray(), list.get(0));
			} else {
				MainFrame.showInfo("Fant ingen reservasjon for " + input, "Hent reservasjon");
			}
			if (r != null) {
				ShoppingBasket.getInstance().loadReservation(r);
			}
		} catch (Exception ex) {
			// Both database errors and errors from loadReservation are shown here.
			MainFrame.showError(ex);
		}
	}
}
