/*
 * Reverses a drop for the selected show. On a background thread it loads the dropped lines that
 * are neither used nor deleted, resolves their seats and tries to lock them as reserved. Only if
 * locking succeeds does it clear the dropped flag, raise the reserved count and reload the sale
 * model.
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
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes back the reservations DropReservationAction dropped for the selected show, as long as
 * their seats are still free.
 */
public class RestoreReservationAction extends ShowAction {

	public RestoreReservationAction() {
		super("Gjenopprett reservasjoner", "Gjenopprett sluppede reservasjoner til valgt forestilling");
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		// This runs without a confirmation step; LoadingPage is disposed in finally on every path.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Gjenoppretter reservasjoner");
					List<ReservationDetail> details = DataObject.load(ReservationDetail.class,
							"select * from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and dropped", show.getShowID());
					ArrayList<Seat> seats = new ArrayList<Seat>();
					for (int i = 0; i < details.size(); i++) {
						Seat seat = SectionInternalModel.getInstance().getSeat(details.get(i).getSeatID());
						if (seat != null) {
							seats.add(seat);
						}
					}
					// A failed lock stops before the update, so the lines stay dropped. When no
					// seat was found, no lock is tried and the update still runs.
					if (seats.size() > 0 && !SeatTransaction.lockSeats(seats, show.getShowID(), SeatStatus.RESERVED, null)) {
						LoadingPage.getInstance().dispose();
						MainFrame.showError("Noen av setene er solgt eller opptatt, reservasjonene kan ikke gjenopprettes", "Gjenopprett reservasjoner");
						return;
					}
					Database.execute("update reservasjon_detaljer set dropped = 0 where show_id = ? and brukt is null and deleted is null and dropped", show.getShowID());
					// The delta is positive: restoring 5 lines adds 5 to the reserved count,
					// undoing the drop's -5.
					show.updateReservertAntall(details.size());
					SalModel.getInstance().reload(show);
					LoadingPage.getInstance().dispose();
					MainFrame.showInfo(details.size() + " reserverte billetter er gjenopprettet", "Gjenopprett reservasjoner");
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under gjenoppretting", e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
