/*
 * Reserves a seat through the singleton ShoppingBasket, loads the reservation back, pays for it in
 * cash and loads it once more. After each step it checks the seat status in sete_salg (1 reserved,
 * 2 sold), the reserved count on ixshow_sale and the ticket rows. The second test reserves rows of
 * two shows together, loads them back and takes one show's row out. Both tests read the counts
 * they change first and restore them in finally. Dialogs the basket opens are answered by
 * SalesFixture.answerDialog from a helper thread started before the call that opens them.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

// A seat reserved from the ShoppingBasket (as ReservationAction, past its name dialog), loaded back (as LoadReservationAction
// finds it by number), picked up and paid; a picked-up reservation brings nothing into the basket again.
// The keep-in-reservation question is answered as a user would, so this class needs an X display (.ci/run: Xvfb).
public class ReservationTest {

	static {
		// answerDialog needs real dialogs, so AWT must not run headless.
		System.setProperty("java.awt.headless", "false");
	}

	private static int count(String sql, Object... args) throws Exception {
		return Database.count(sql, args);
	}

	/**
	 * An empty task run with invokeAndWait returns only after every event queued before it has
	 * run, so work the basket posted to the event thread is done before the next assertion.
	 */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void seatIsReservedLoadedBackAndPickedUp() throws Exception {
		long partner = SalesFixture.login().getPartner().getPartnerID();
		SalesFixture.setting("dorsalg", "true");
		final ShoppingBasket basket = ShoppingBasket.getInstance();
		// Read before reserving and written back in finally.
		int reserved = count("select reservert_antall from ixshow_sale where ixshow_id = 1");
		assertTrue(basket.update(InternalModel.getInstance().getCategory(1), 1));
		Seat seat = basket.getSeats(0).get(0);
		String seatSql = "select count(*) from sete_salg where show_id = 1 and sete_id = " + seat.getId() + " and status = ?";
		assertTrue(basket.canReservate());
		Reservation r = DataObject.create(Reservation.class, partner, "T3 Reservasjon", "99999999");
		// Stays -1 unless a sale is made, so finally undoes sale rows only in that case.
		long sale = -1;
		try {
			basket.reserve(r);
			// Reserving takes the row out of the basket.
			assertEquals(0, basket.getRowCount());
			assertEquals("reserved", 1, count(seatSql, 1));
			assertEquals(reserved + 1, count("select reservert_antall from ixshow_sale where ixshow_id = 1"));

			// Finds the reservation by number or by name, newest first, and takes the first match.
			Reservation found = DataObject.load(Reservation.class, "select * from reservasjon where partner_id = ? and (res_nr = ? or navn like ?) order by res_nr desc",
					partner, String.valueOf(r.getResNr()), "%" + r.getResNr() + "%").get(0);
			basket.loadReservation(found);
			flush();
			assertEquals(1, basket.getRowCount());
			assertTrue(basket.isReserved(0));
			assertEquals(seat.getId(), basket.getSeats(0).get(0).getId());
			assertEquals(r, basket.getReservation());

			PaymentManager.getInstance().setPaymentMethod(new PaymentManager.CashPayment());
			basket.doTransaction();
			flush();
			// Kept before the assertions below, so finally can undo the sale even if one of them
			// fails.
			sale = basket.getLastTransaction().getID();
			assertEquals(0, basket.getRowCount());
			assertEquals("sold", 1, count(seatSql, 2));
			// Paying for the reservation brings the reserved count back to its starting value.
			assertEquals(reserved, count("select reservert_antall from ixshow_sale where ixshow_id = 1"));
			assertEquals(1, count("select count(*) from ixshow_tickets t, reservasjon_detaljer d where t.transaksjons_id = ? and t.reservasjon_detail_id = d.id and d.brukt is not null and t.sete_id = ?",
					sale, seat.getId()));

			// Started before loadReservation, which opens the dialog; the helper thread polls
			// until the dialog shows.
			SalesFixture.answerDialog("Fant ingen billetter", JOptionPane.OK_OPTION); // "Ingen uavhentede billetter"
			basket.loadReservation(found);
			flush();
			assertEquals("picked up already", 0, basket.getRowCount());
		} finally {
			basket.deleteAllRows(false);
			if (sale > 0) {
				// Undoes the sold count and the tickets of the sale made above.
				Database.execute("update ixshow_sale set solgt_antall = solgt_antall - 1 where ixshow_id = 1");
				Database.execute("delete from ixshow_tickets where transaksjons_id = ?", sale);
			}
			Database.execute("update ixshow_sale set reservert_antall = ? where ixshow_id = 1", reserved);
			Database.execute("delete from sete_salg where show_id = 1 and sete_id = ?", seat.getId());
			Database.execute("delete from reservasjon_detaljer where reservasjon_id = ?", r.getId());
			Database.execute("delete from reservasjon where id = ?", r.getId());
		}
	}

	// Two basket rows (shows without seat maps) reserved at once are told to the table as row 0 twice, as each removal
	// shifts the next row up; loaded back, one show's row taken out of the reservation (DeleteAction, "Nei" to keeping
	// it) ends that row's detail, not the other show's
	@Test(timeout = 60000)
	public void rowsOfTwoShowsAreReservedAndOneTakenOut() throws Exception {
		long partner = SalesFixture.login().getPartner().getPartnerID();
		ShoppingBasket basket = ShoppingBasket.getInstance();
		// Clears rows left by earlier tests, so the two rows added next are rows 0 and 1.
		basket.deleteAllRows(false);
		String reservedSql = "select reservert_antall from ixshow_sale where ixshow_id = ?";
		int reserved2 = count(reservedSql, 2), reserved4 = count(reservedSql, 4);
		assertTrue(basket.update(InternalModel.getInstance().getCategory(3), 1));
		assertTrue(basket.update(InternalModel.getInstance().getCategory(5), 1));
		// Attached after both rows are added, so only the deletes made by reserve are recorded.
		List<Integer> deleted = SalesFixture.deletedRows(basket);
		Reservation r = DataObject.create(Reservation.class, partner, "T3 Reservasjon", "99999999");
		try {
			basket.reserve(r);
			assertEquals("[0, 0]", deleted.toString());

			basket.loadReservation(r);
			flush();
			assertEquals(2, basket.getRowCount());
			SalesFixture.answerDialog("Reservasjon", JOptionPane.NO_OPTION);
			// Picks whichever row holds show 4, since either row may hold it after loading.
			basket.deleteRows(new int[] { basket.getShow(0).getShowID() == 4 ? 0 : 1 }, true, false, true);
			String detailSql = "select count(*) from reservasjon_detaljer where reservasjon_id = ? and show_id = ? and deleted is null";
			assertEquals(1, count(detailSql, r.getId(), 2));
			assertEquals(0, count(detailSql, r.getId(), 4));
		} finally {
			basket.deleteAllRows(false);
			Database.execute("update ixshow_sale set reservert_antall = ? where ixshow_id = 2", reserved2);
			Database.execute("update ixshow_sale set reservert_antall = ? where ixshow_id = 4", reserved4);
			Database.execute("delete from reservasjon_detaljer where reservasjon_id = ?", r.getId());
			Database.execute("delete from reservasjon where id = ?", r.getId());
		}
	}
}
