/*
 * Runs two queries for the selected show on a background thread while a loading page is shown,
 * then reports either agreement or both id lists in one warning. Each query's first column is
 * collected into a list of longs by ids.
 */
package com.dx.ebillett.seattool;

import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowAction;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Checks that the seat map of the selected show agrees with its tickets: seats marked sold
 * without a valid ticket, and valid tickets whose seat is not marked sold.
 */
public class AnalyzeSeatsAction extends ShowAction {

	public AnalyzeSeatsAction() {
		super("Analyser seter", "Sjekk at setekartet stemmer med de solgte billettene");
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		// The queries run off the event thread, so the window stays responsive during the
		// analysis.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Analyserer seter");
					// The SOLD status is mapped to the value stored in sete_salg.status before it
					// is used as a query argument.
					int sold = SoldSeat.mapStatus(SeatStatus.SOLD);
					// A ticket counts as valid only with null status and antall above zero; the
					// second query uses the same test, so both lists share one definition.
					ArrayList<Long> noTicket = ids("select sete_salg.sete_id from sete_salg where sete_salg.show_id = ? and sete_salg.status = ?"
							+ " and not exists (select 1 from ixshow_tickets t where t.show_id = sete_salg.show_id and t.sete_id = sete_salg.sete_id"
							+ " and t.status is null and t.antall > 0)", show.getShowID(), sold);
					// The left join keeps tickets with no sete_salg row at all (s.status null) as
					// well as rows with another status; sete_id > 0 leaves out tickets without a
					// seat.
					ArrayList<Long> notSold = ids("select t.ticket_id from ixshow_tickets t left join sete_salg s on s.show_id = t.show_id and s.sete_id = t.sete_id"
							+ " where t.show_id = ? and t.sete_id > 0 and t.status is null and t.antall > 0 and (s.status is null or s.status <> ?)", show.getShowID(), sold);
					LoadingPage.getInstance().dispose();
					if (noTicket.size() == 0 && notSold.size() == 0) {
						MainFrame.showInfo("Setekartet til " + show.getTittel() + " stemmer med billettene", "Analyse av seter");
					} else {
						// Lists print in ArrayList form, e.g. [12, 57]; an empty list prints as
						// [].
						MainFrame.showWarning("Solgte seter uten billett (sete-id): " + noTicket + "\nBilletter med sete som ikke er solgt (billett-id): " + notSold, "Analyse av seter");
					}
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under analyse", e);
				} finally {
					// The finally also closes the loading page when a query throws.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	/**
	 * Reads column 1 of each row as a long; the result set is released even when reading fails.
	 */
	private static ArrayList<Long> ids(String sql, Object... args) throws Exception {
		ArrayList<Long> list = new ArrayList<Long>();
		ResultSet rs = Database.query(sql, args);
		try {
			while (rs.next()) {
				list.add(rs.getLong(1));
			}
		} finally {
			Database.release(rs);
		}
		return list;
	}
}
