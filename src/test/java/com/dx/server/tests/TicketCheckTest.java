/*
 * Runs one server for all tests of the class and asks the /ebs page handler to verify single
 * tickets and to check in a show. It compares the trimmed plain-text answers with fixed strings.
 * The test inserts its own ticket rows for show 2 and deletes them in finally.
 */
package com.dx.server.tests;

import static org.junit.Assert.assertEquals;

import com.dx.common.IOUtil;
import com.dx.db.Database;

import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;

// /ebs: the scanners' ticket checks, TicketChecker through PageHandler.
public class TicketCheckTest {

	/**
	 * Shared by every test: set in start and stopped in stop.
	 */
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		ServerTests.initDatabase();
		server = ServerTests.startJetty();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String ask(String query) throws Exception {
		// The query is appended unencoded, so callers pass only plain words and digits. The whole
		// body is decoded as UTF-8 and trimmed, so surrounding whitespace in the answer does not
		// matter.
		return new String(IOUtil.readFully(new URL(ServerTests.url(server) + "/ebs/?" + query).openStream()), "UTF-8").trim();
	}

	@Test
	public void verifyAndCheckin() throws Exception {
		// a fresh web ticket to "Jazz i foajeen" (show 2), like the demo's, and an annulled one
		long ticket = Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, pay_way, date_time_sold) values (1, 2, 1, 3, 150, 'C', now())");
		// Status 'A' is what the handler answers as annulled.
		long annulled = Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, status) values (1, 2, 1, 3, 150, 'A')");
		try {
			// The first verify marks the ticket used, so the identical request right after must be
			// refused; these two asserts only hold in this order.
			assertEquals("OK: OK", ask("action=verify&showid=2&bid=" + ticket));
			assertEquals("NOK: Billetten er brukt", ask("action=verify&showid=2&bid=" + ticket));
			// Checks the database side of that first verify: used is set and a time is stored.
			assertEquals(1, Database.count("select count(*) from ixshow_tickets where id = ? and used and used_date_time is not null", ticket));
			assertEquals("NOK: Billetten er annulert", ask("action=verify&showid=2&bid=" + annulled));
			// a ticket of another show, and no ticket at all
			assertEquals("NOK: Kunne ikke finne billett", ask("action=verify&showid=1&bid=" + ticket));
			assertEquals("NOK: Kunne ikke finne billett", ask("action=verify&showid=2&bid=999999999"));
			// A check-in of an existing show answers with its title.
			assertEquals("OK: Jazz i foajeen", ask("action=checkin&showid=2"));
			assertEquals("NOK: Kunne ikke finne forestilling", ask("action=checkin&showid=999999999"));
		} finally {
			Database.execute("delete from ixshow_tickets where id in (?, ?)", ticket, annulled);
		}
	}
}
