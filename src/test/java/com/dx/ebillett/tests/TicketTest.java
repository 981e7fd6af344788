/*
 * Loads shows, prices and tickets from the demo database through DataObject.load and checks their
 * mapped fields, then creates a real ticket row and deletes it again. SHOW_SQL joins each show to
 * its sale row, and TICKET_SQL appends an id filter to TicketVar's shared select, so each test
 * picks one record by key. The sale test needs a logged-in connection for the user, partner and
 * location it writes; the others need only the database.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

import org.junit.Test;

// Show and TicketVar from the demo data, and a ticket sold through TicketVar.create.
public class TicketTest {

	private static final String SHOW_SQL = "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?";
	/**
	 * The appended filter begins with "and", so it relies on the prefix ending inside a where
	 * clause.
	 */
	private static final String TICKET_SQL = TicketVar.SQL_PREFIX + "and ixshow_tickets.id = ?";

	@Test
	public void showsAndTicketsLoadFromDemoData() throws Exception {
		SalesFixture.db();
		// get(0) on an empty result throws IndexOutOfBoundsException, so a missing demo row fails
		// the test before any assertion runs.
		Show show = DataObject.load(Show.class, SHOW_SQL, 1L).get(0);
		assertEquals("Vårkonsert", show.getTittel());
		assertEquals(1, show.getSalID());
		assertEquals(10, show.getTotalt());

		// the web-shop ticket of the demo receipt
		TicketVar web = DataObject.load(TicketVar.class, TICKET_SQL, 1L).get(0);
		assertEquals("Jazz i foajeen", web.getShow());
		assertEquals(142, web.getBillettID());
		assertEquals(2, web.getShowID());
		assertEquals(150f, web.getPrice(), 0.001);
		assertTrue(web.isSoldOnWeb());
		assertFalse(web.isAnnulled());
	}

	// The select for a DX customer's tickets (SQL_PREFIX_DX) loads the demo web-shop ticket as the usual one does
	@Test
	public void dxSelectLoadsTicket() throws Exception {
		SalesFixture.db();
		List<TicketVar> tickets = DataObject.load(TicketVar.class, TicketVar.SQL_PREFIX_DX + "and ixshow_tickets.id = ?", 1L);
		assertFalse(tickets.isEmpty());
		assertEquals(142, tickets.get(0).getBillettID());
	}

	// A ticket made without a sale has no transaction, as a loaded ticket without one: -1
	@Test
	public void ticketWithoutSaleHasNoTransaction() throws Exception {
		SalesFixture.db();
		Show show = DataObject.load(Show.class, SHOW_SQL, 2L).get(0);
		Category category = DataObject.load(Category.class, "select * from ixshow_prices where price_id = ?", 3L).get(0);
		assertEquals(-1, new TicketVar(show, category, 1).getTransactionID());
	}

	@Test
	public void soldTicketGetsItsTicketId() throws Exception {
		Connection connection = SalesFixture.login();
		AccessToken token = connection.getAccessToken();
		Show show = DataObject.load(Show.class, SHOW_SQL, 2L).get(0);
		Category category = DataObject.load(Category.class, "select * from ixshow_prices where price_id = ?", 3L).get(0);
		// The ticket is made as the logged-in user, which is why user_id is later compared with
		// the token's id.
		TicketVar ticket = new TicketVar(show, category, token.getUserID());
		// create writes the row; only after this do getID and getBillettID hold the stored values
		// used below.
		ticket.create(connection.getPartner().getPartnerID(), token.getLocationPos());
		try {
			long id = ticket.getID();
			// Only the integer division is checked: row id 57 accepts any ticket number from 5700
			// to 5799.
			assertEquals(id, ticket.getBillettID() / 100);
			List<TicketVar> loaded = DataObject.load(TicketVar.class, TICKET_SQL, id);
			assertEquals(1, loaded.size());
			assertEquals(ticket.getBillettID(), loaded.get(0).getBillettID());
			assertEquals(150f, loaded.get(0).getPrice(), 0.001);
			assertEquals(token.getUserID(), loaded.get(0).getUser_id());
			// Reads the kasse_nr column of the new row, expected to be 1 for the demo login's
			// location.
			assertEquals(1, Database.count("select kasse_nr from ixshow_tickets where id = ?", id));
		} finally {
			// Deleting in finally leaves the demo data as it was even when an assertion fails, so
			// the test can run again.
			ticket.delete();
		}
		// Runs after the finally block, so it confirms that delete really removed the row.
		assertTrue(DataObject.load(TicketVar.class, TICKET_SQL, ticket.getID()).isEmpty());
	}
}
