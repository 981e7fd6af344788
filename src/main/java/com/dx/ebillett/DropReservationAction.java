/*
 * Releases a show's unclaimed reservations after the user confirms. On a background thread it
 * loads the open reservation lines (not used, not deleted, not dropped) and resolves their seats
 * in SectionInternalModel. It then unlocks those seats for sale, flags the same lines as dropped,
 * lowers the show's reserved count and reloads the sale model, with LoadingPage shown during the
 * work.
 */
package com.dx.ebillett;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowAction;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Drops the selected show's reservations that are not picked up: their seats go back on sale
 * and the reservation lines are marked dropped (RestoreReservationAction undoes it).
 */
public class DropReservationAction extends ShowAction {

	public DropReservationAction() {
		super("Slipp reservasjoner", "Slipp uavhentede reservasjoner til valgt forestilling for salg");
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du slippe alle uavhentede reservasjoner til " + show.getTittel() + " for salg?",
				"Slipp reservasjoner", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// The database and seat work runs off the event thread; the loading page is disposed in
		// finally, so it closes on both success and error.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Slipper reservasjoner");
					List<ReservationDetail> details = DataObject.load(ReservationDetail.class,
							"select * from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and not dropped", show.getShowID());
					ArrayList<Seat> seats = new ArrayList<Seat>();
					for (int i = 0; i < details.size(); i++) {
						Seat seat = SectionInternalModel.getInstance().getSeat(details.get(i).getSeatID());
						// A line whose seat id is not in the seat model is not unlocked, but it is
						// still counted in the reserved-count change and in the message.
						if (seat != null) {
							seats.add(seat);
						}
					}
					if (seats.size() > 0) {
						SeatTransaction.unlockSeats(seats, show.getShowID(), null, false);
					}
					Database.execute("update reservasjon_detaljer set dropped = 1 where show_id = ? and brukt is null and deleted is null and not dropped", show.getShowID());
					// The delta is negative: dropping 5 lines lowers the reserved count by 5.
					show.updateReservertAntall(-details.size());
					SalModel.getInstance().reload(show);
					LoadingPage.getInstance().dispose();
					MainFrame.showInfo(details.size() + " reserverte billetter er sluppet for salg", "Slipp reservasjoner");
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under slipp av reservasjoner", e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
