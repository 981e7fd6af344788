/*
 * Opens a non-modal dialog holding a SeatLogPanel for the show chosen in the attached
 * ShowContainer. When the basket is initialized and its selected show equals this show, a copy of
 * the basket's selected seats is passed along. Otherwise seats is passed as null.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JDialog;

// Shows the history of every seat of the chosen show (or of the chosen basket seats).
public class ViewSeatLogAction extends GenericAction {

	private ShowContainer showContainer;

	public ViewSeatLogAction() {
		super("Setelogg", "Vis historikken til setene i valgt forestilling");
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		Show show = showContainer != null ? showContainer.getSelectedShow() : null;
		if (show == null) {
			MainFrame.showInfo("Velg en forestilling først", "Setelogg");
			return;
		}
		ArrayList<Seat> seats = null;
		// isInitialized is tested before getInstance, and the show must equal the basket's
		// selected show, before the basket's seats are used.
		if (ShoppingBasket.isInitialized() && show.equals(ShoppingBasket.getInstance().getSelectedShow())) {
			seats = new ArrayList<Seat>(ShoppingBasket.getInstance().getSelectedSeats());
		}
		try {
			JDialog dlg = new JDialog(MainFrame.getMainFrame(), "Setelogg - " + show.getTittel(), false);
			dlg.getContentPane().add(new SeatLogPanel(show, seats));
			dlg.setSize(500, 600);
			GuiUtil.center(dlg);
			dlg.setVisible(true);
		} catch (Exception ex) {
			MainFrame.showError(ex);
		}
	}
}
