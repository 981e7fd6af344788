/*
 * Shows, in a dialog that is not modal, the reservations of the chosen show that still have an
 * open detail, sorted by reservation number; the button loads the picked one into the shopping
 * basket and closes the dialog. The show comes from the container given to setShowContainer; until
 * one is given, the action only asks the user to pick a show.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

// Lists the open reservations of the chosen show; the chosen one can be put into the basket for pick-up.
public class ViewReservationAction extends GenericAction {

	/**
	 * Null until setShowContainer is called, and then treated as if no show were chosen.
	 */
	private ShowContainer showContainer;

	public ViewReservationAction() {
		super("Vis reservasjoner", "Vis reservasjonene til valgt forestilling");
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		Show show = showContainer != null ? showContainer.getSelectedShow() : null;
		if (show == null) {
			MainFrame.showInfo("Velg en forestilling først", "Reservasjoner");
			return;
		}
		try {
			// distinct keeps a reservation with several open details from being listed once per
			// detail.
			List<Reservation> list = DataObject.load(Reservation.class, "select distinct reservasjon.* from reservasjon, reservasjon_detaljer where reservasjon.id = reservasjon_id "
					+ "and show_id = ? and brukt is null and deleted is null and not cleared and not dropped order by res_nr", show.getShowID());
			final JList<Object> jlist = new JList<Object>(list.toArray());
			// The dialog is not modal, so actionPerformed returns right away and the main window
			// stays usable.
			final JDialog dlg = new JDialog(MainFrame.getMainFrame(), "Reservasjoner - " + show.getTittel(), false);
			JButton load = new JButton("Legg i handlekurven");
			load.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Reservation r = (Reservation) jlist.getSelectedValue();
					try {
						// With nothing picked the button does nothing, and after an error the
						// dialog stays open so the user can pick another reservation.
						if (r != null) {
							ShoppingBasket.getInstance().loadReservation(r);
							dlg.dispose();
						}
					} catch (Exception ex) {
						MainFrame.showError(ex);
					}
				}
			});
			dlg.getContentPane().add(new JScrollPane(jlist), BorderLayout.CENTER);
			dlg.getContentPane().add(load, BorderLayout.SOUTH);
			dlg.setSize(400, 450);
			GuiUtil.center(dlg);
			dlg.setVisible(true);
		} catch (Exception ex) {
			MainFrame.showError(ex);
		}
	}
}
