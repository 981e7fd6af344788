/*
 * Loads this partner's reservation details that have expired and are not used, deleted, cleared or
 * dropped, and asks for confirmation before changing anything. Each detail is then marked cleared
 * one at a time while its ticket is counted per show and its seat, if it has one, is collected per
 * show. The seats are unlocked show by show, and each show's reserved count is lowered by its
 * ticket count. Finally the shows and the seat statuses of the show in the seat map are reloaded
 * so the freed seats appear, and any exception is shown in an error dialog.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

// Clears the tickets of expired reservations that were not picked up, freeing their seats.
public class ClearReservationsActions extends GenericAction {

	public ClearReservationsActions() {
		super("Fjern utløpte reservasjoner", "Frigi billettene fra reservasjoner som har gått ut");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			List<ReservationDetail> details = DataObject.load(ReservationDetail.class, "select reservasjon_detaljer.* from reservasjon_detaljer, reservasjon where reservasjon.id = reservasjon_id "
					+ "and reservasjon.partner_id = ? and reservasjon.utloper < now() and brukt is null and deleted is null and not cleared and not dropped", Connection.getInstance().getPartner().getPartnerID());
			if (details.isEmpty()) {
				MainFrame.showInfo("Ingen utløpte reservasjoner", "Reservasjoner");
				return;
			}
			// Any answer but Yes, including closing the dialog, returns before a single row is
			// updated.
			if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Frigi " + details.size() + " billetter fra utløpte reservasjoner?", "Reservasjoner", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			// Both maps are keyed by show id, but counts also includes details with no seat: a
			// show with three details, one of them seatless, gets a count of 3 and only two seats
			// to unlock.
			HashMap<Long, List<Seat>> seats = new HashMap<Long, List<Seat>>();
			HashMap<Long, Integer> counts = new HashMap<Long, Integer>();
			for (ReservationDetail d : details) {
				Database.execute("update reservasjon_detaljer set cleared = 1 where id = ?", d.getId());
				Integer n = counts.get(d.getShowID());
				counts.put(d.getShowID(), n == null ? 1 : n + 1);
				// A seat id of zero or less means the detail has no seat, and an id the seat model
				// does not know gives null; neither case adds a seat.
				Seat seat = d.getSeatID() > 0 ? SectionInternalModel.getInstance().getSeat(d.getSeatID()) : null;
				if (seat != null) {
					if (!seats.containsKey(d.getShowID())) {
						seats.put(d.getShowID(), new ArrayList<Seat>());
					}
					seats.get(d.getShowID()).add(seat);
				}
			}
			for (Map.Entry<Long, List<Seat>> s : seats.entrySet()) {
				// One unlock call per show carries all of that show's freed seats.
				SeatTransaction.unlockSeats(s.getValue(), s.getKey(), null, false);
			}
			for (Map.Entry<Long, Integer> c : counts.entrySet()) {
				// The lookup is by show id; when no show row is found, that show's reserved count
				// is left alone.
				List<Show> shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", c.getKey());
				if (shows.size() > 0) {
					// The count is negated, so three freed tickets for a show call
					// updateReservertAntall(-3).
					shows.get(0).updateReservertAntall(-c.getValue());
				}
			}
			// The reloads come after all the updates so the show list and the seat map read the
			// new counts and statuses.
			InternalModel.getInstance().reloadShows();
			if (SalModel.getInstance().getShow() != null) {
				SalModel.getInstance().reload(SalModel.getInstance().getShow());
			}
			MainFrame.showInfo(details.size() + " billetter er frigitt", "Reservasjoner");
		} catch (Exception ex) {
			MainFrame.showError(ex);
		}
	}
}
