/*
 * Drives cash sales through the singleton ShoppingBasket and annuls through TransactionManager,
 * then checks the database. It checks seat status in sete_salg for show 1 (3 locked in the basket,
 * 2 sold, 0 free), the sold count on ixshow_sale, and the ticket, payment and refund rows. Further
 * tests cover a sale that fails because the seat was sold elsewhere, and the SummaryPanel count
 * line after an annul. Others cover annul dialogs closed without an answer, and the rows the
 * basket reports when several are deleted or joined. Most tests read a count before changing it
 * and compare against it afterwards. Dialogs are answered by SalesFixture.answerDialog from a
 * helper thread started before the call that opens them.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dx.common.Reference;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.SummaryPanel;
import com.dx.ebillett.seats.TransactionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Test;

// A cash sale of one seat through the sales client's ShoppingBasket (as SellAction runs it after CashPaymentAction),
// then the ticket returned through TransactionManager (as ReturnTicketAction, past its confirm dialog).
// An annul's confirm dialogs are closed as a user would, so this class needs an X display (.ci/run: Xvfb).
public class SaleTest {

	static {
		// answerDialog needs real dialogs, so AWT must not run headless.
		System.setProperty("java.awt.headless", "false");
	}

	/**
	 * Database.count reads the single number the query returns, here the seat's status code.
	 */
	private static int status(Seat seat) throws Exception {
		return Database.count("select status from sete_salg where show_id = 1 and sete_id = ?", seat.getId());
	}

	private static int sold() throws Exception {
		return Database.count("select solgt_antall from ixshow_sale where ixshow_id = 1");
	}

	@Test
	public void seatIsSoldForCashAndReturned() throws Exception {
		SalesFixture.login();
		SalesFixture.setting("dorsalg", "true"); // door sale: no printed ticket (ToglePrintAction)
		int sold = sold();
		final ShoppingBasket basket = ShoppingBasket.getInstance();
		assertTrue(basket.update(InternalModel.getInstance().getCategory(1), 1));
		assertEquals(1, basket.getRowCount());
		Seat seat = basket.getSeats(0).get(0);
		// A seat is locked in sete_salg as soon as it enters the basket.
		assertEquals("locked in the basket", 3, status(seat));

		PaymentManager.getInstance().setPaymentMethod(new PaymentManager.CashPayment());
		basket.doTransaction();
		SaleTransaction sale = basket.getLastTransaction();
		List<TicketVar> tickets = DataObject.load(TicketVar.class, TicketVar.SQL_PREFIX + "and ixshow_tickets.transaksjons_id = ?", sale.getID());
		assertEquals(1, tickets.size());
		TicketVar ticket = tickets.get(0);
		assertEquals(seat.getId(), ticket.getSeatID());
		// Category 1 sells at 300.
		assertEquals(300f, ticket.getPrice(), 0.001);
		// The ticket number is the ticket id times 100 plus two more digits. For id 5, any number
		// from 500 to 599 gives 5 after integer division.
		assertEquals(ticket.getID(), ticket.getBillettID() / 100);
		assertEquals("sold", 2, status(seat));
		assertEquals(sold + 1, sold());
		// Exactly one cash payment of the full price is recorded.
		assertEquals(1, Database.count("select count(*) from eb_betaling where transaksjons_id = ? and method = 'CASH' and belop = 300", sale.getID()));
		// The basket is emptied off the calling thread, so its row count is polled.
		assertTrue("basket emptied", SalesFixture.waitFor(new SalesFixture.Check() {
			public boolean ok() {
				return basket.getRowCount() == 0;
			}
		}));

		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(ticket.getBillettID());
		// returnTickets writes its outcome into this holder.
		Reference<Boolean> success = new Reference<Boolean>(false);
		// Unlike the calls with false below, no dialog is answered for this call; null is returned
		// when the return succeeds.
		assertNull(TransactionManager.getInstance().returnTickets(ids, true, success, null));
		assertTrue(success.ref);
		assertEquals("free again", 0, status(seat));
		assertEquals(sold, sold());
		// The returned ticket now reads status A.
		assertEquals("A", DataObject.load(TicketVar.class, TicketVar.SQL_PREFIX + "and ixshow_tickets.id = ?", ticket.getID()).get(0).getStatus());
		// The refund is a transaction of -300 that refers to the sale.
		assertEquals(1, Database.count("select count(*) from eb_transaksjoner where ref_id = ? and belop = -300", sale.getID()));
	}

	@Test
	public void seatSoldMeanwhileByAnotherTillFailsTheSaleAndRefundsIt() throws Exception {
		SalesFixture.login();
		SalesFixture.setting("dorsalg", "true");
		int sold = sold();
		ShoppingBasket basket = ShoppingBasket.getInstance();
		assertTrue(basket.update(InternalModel.getInstance().getCategory(1), 1));
		// Takes the seat of the newest row.
		Seat seat = basket.getSeats(basket.getRowCount() - 1).get(0);
		// Marks the seat sold directly, as another till would, after it was locked in the basket.
		Database.execute("update sete_salg set status = 2 where show_id = 1 and sete_id = ?", seat.getId());
		try {
			basket.doTransaction();
			fail("sold a seat another till had sold");
		} catch (TransactionException e) {
			// "Kunne ikke låse alle setene"
		} finally {
			// Runs whether or not the sale threw, removing the basket row and the seat's row.
			basket.deleteAllRows(false);
			Database.execute("delete from sete_salg where show_id = 1 and sete_id = ?", seat.getId());
		}
		// The failed sale is still the last transaction: it has no tickets, a -300 refund refers
		// to it, and the sold count is unchanged.
		SaleTransaction sale = basket.getLastTransaction();
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where transaksjons_id = ?", sale.getID()));
		assertEquals(1, Database.count("select count(*) from eb_transaksjoner where ref_id = ? and belop = -300", sale.getID()));
		assertEquals(sold, sold());
	}

	// Jazz i foajeen has no numbered seats: after an annul (as ReturnTicketAction runs it) the count line above
	// the seat map follows the show's new figures when the shows are read again (the DatabaseWatcher's reload),
	// as the show list does, without the show being picked again.
	@Test
	public void annulOnShowWithoutNumberedSeatsUpdatesTheCountLine() throws Exception {
		SalesFixture.login();
		SalesFixture.setting("dorsalg", "true");
		final int sold = Database.count("select solgt_antall from ixshow_sale where ixshow_id = 2");
		// Created before the show is selected, so the panel hears the selection.
		final SummaryPanel summary = new SummaryPanel();
		// Selects show 2 through the funnel, as the show list would.
		ShowSelectionFunnel.getInstance().fireShowSelected(this, InternalModel.getInstance().getShow(2));
		ShoppingBasket basket = ShoppingBasket.getInstance();
		assertTrue(basket.update(InternalModel.getInstance().getCategory(3), 1));
		PaymentManager.getInstance().setPaymentMethod(new PaymentManager.CashPayment());
		basket.doTransaction();
		assertTrue("count line after the sale", SalesFixture.waitFor(new SalesFixture.Check() {
			public boolean ok() {
				// The trailing space keeps a count of 12 from matching "Solgt 120".
				return summary.getText().contains("Solgt " + (sold + 1) + " ");
			}
		}));

		ArrayList<Long> ids = new ArrayList<Long>();
		// Database.count reads the one ticket_id, widened to long.
		ids.add((long) Database.count("select ticket_id from ixshow_tickets where transaksjons_id = ?", basket.getLastTransaction().getID()));
		assertNull(TransactionManager.getInstance().returnTickets(ids, true, new Reference<Boolean>(false), null));
		// Stands in for the watcher's reload.
		InternalModel.getInstance().reloadShows();
		assertTrue("count line after the annul: " + summary.getText(), SalesFixture.waitFor(new SalesFixture.Check() {
			public boolean ok() {
				return summary.getText().contains("Solgt " + sold + " ");
			}
		}));
	}

	// The annul's confirm dialog of one show, then that of two shows (ReturnTicketAction), closed with the window's
	// close button instead of an answer, annul nothing
	@Test(timeout = 60000)
	public void closingTheAnnulDialogsAnnulsNothing() throws Exception {
		SalesFixture.login();
		SalesFixture.setting("dorsalg", "true");
		ShoppingBasket basket = ShoppingBasket.getInstance();
		assertTrue(basket.update(InternalModel.getInstance().getCategory(1), 1));
		assertTrue(basket.update(InternalModel.getInstance().getCategory(3), 1));
		PaymentManager.getInstance().setPaymentMethod(new PaymentManager.CashPayment());
		basket.doTransaction();
		long sale = basket.getLastTransaction().getID();
		// Matches only tickets not yet annulled, whose status is still null.
		String sql = TicketVar.SQL_PREFIX + "and ixshow_tickets.transaksjons_id = ? and ixshow_tickets.status is null";
		List<TicketVar> tickets = DataObject.load(TicketVar.class, sql, sale);
		assertEquals(2, tickets.size());
		// Starts as true, so the false asserted below must come from returnTickets.
		Reference<Boolean> success = new Reference<Boolean>(true);
		try {
			// Started before the call, which blocks on the modal dialog until the helper thread
			// closes it.
			SalesFixture.answerDialog("Annulere", JOptionPane.CLOSED_OPTION);
			TransactionManager.getInstance().returnTickets(new ArrayList<Long>(Arrays.asList(tickets.get(0).getBillettID())), false, success, null);
			assertFalse("one show", success.ref);
			SalesFixture.answerDialog("Annulere", JOptionPane.CLOSED_OPTION);
			// Passes the same first ticket plus the second one, which belongs to the other show.
			TransactionManager.getInstance().returnTickets(new ArrayList<Long>(Arrays.asList(tickets.get(0).getBillettID(), tickets.get(1).getBillettID())), false, success, null);
			assertFalse("two shows", success.ref);
		} finally {
			// Returns every ticket still live, with true, so the seats are freed whatever the
			// assertions did.
			for (TicketVar ticket : DataObject.load(TicketVar.class, sql, sale)) {
				TransactionManager.getInstance().returnTickets(new ArrayList<Long>(Arrays.asList(ticket.getBillettID())), true, success, null);
			}
		}
	}

	// Rows 0 and 2 of three deleted at once (DeleteAction) are told to the table as row 0, then row 1, as the rows shift up
	@Test
	public void deletedRowsAreToldShifted() throws Exception {
		SalesFixture.login();
		ShoppingBasket basket = ShoppingBasket.getInstance();
		// Clears rows from earlier tests, so the three rows added next are rows 0, 1 and 2.
		basket.deleteAllRows(false);
		for (int i = 0; i < 3; i++) {
			assertTrue(basket.update(InternalModel.getInstance().getCategory(3), 1));
		}
		// Attached after the rows are added, so only the deletes below are recorded.
		List<Integer> deleted = SalesFixture.deletedRows(basket);
		// Once row 0 goes, old row 2 sits at index 1, which is the second index reported.
		basket.deleteRows(new int[] { 0, 2 }, true, false, false);
		assertEquals("[0, 1]", deleted.toString());
		assertEquals(1, basket.getRowCount());
		basket.deleteAllRows(false);
	}

	// Two basket rows of seats joined into one keep their seats and count
	@Test
	public void joinedRowKeepsItsSeats() throws Exception {
		SalesFixture.login();
		ShoppingBasket basket = ShoppingBasket.getInstance();
		basket.deleteAllRows(false);
		assertTrue(basket.update(InternalModel.getInstance().getCategory(1), 1));
		assertTrue(basket.update(InternalModel.getInstance().getCategory(1), 1));
		// Copied before the join, which may change the lists the basket returns.
		List<Seat> seats = new ArrayList<Seat>(basket.getSeats(0));
		seats.addAll(basket.getSeats(1));
		try {
			basket.join(new int[] { 0, 1 });
			assertEquals(1, basket.getRowCount());
			// getAntall gives the row's ticket count, 2 for the joined row.
			assertEquals(2, basket.getAntall(0));
			assertEquals(seats, basket.getSeats(0));
		} finally {
			basket.deleteAllRows(false);
			for (Seat seat : seats) {
				// Removes the status 3 locks that the basket left for these seats.
				Database.execute("delete from sete_salg where show_id = 1 and status = 3 and sete_id = ?", seat.getId());
			}
		}
	}
}
