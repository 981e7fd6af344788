package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.common.GenericAction;
import com.dx.db.Database;
import com.dx.ebillett.printer.Printable;
import com.dx.topptur.ScannerProxy;
import com.dx.topptur.TopTourStartAction;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import org.junit.Test;

// The topptur start: Topptur > Start hands the scanner to TopTourScannerListener, which prints a scanned registration
// ticket and saves it as used; one already used is refused. The listener shows a progress dialog, so this test needs an X display (.ci/run: Xvfb).
public class TopTourStartTest {

	private static final long TICKET = 900018;

	static {
		System.setProperty("java.awt.headless", "false");
	}

	@Test(timeout = 60000)
	public void scannedRegistrationIsPrintedAndSavedAsUsed() throws Exception {
		SalesFixture.login();
		List<Printable> printed = SalesFixture.recordPrints();
		Database.execute("delete from ixshow_tickets where ticket_id = ?", TICKET);
		// A registration not yet used: no used flag and no used time.
		Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, ticket_id, person_id, date_time_sold) "
				+ "values (1, 3, 1, 4, 250, ?, 1, now())", TICKET);
		TopTourStartAction start = GenericAction.loadAction(TopTourStartAction.class);
		try {
			// The action is a toggle. The finally switches it off the same way so the scanner
			// isn't left with the listener.
			start.setSelected(true);
			start.actionPerformed(null);
			ScannerProxy.getInstance().scan(String.valueOf(TICKET));
			assertTrue("saved as used", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() throws Exception {
					return Database.count("select count(*) from ixshow_tickets where used = 1 and used_date_time is not null and ticket_id = " + TICKET) == 1;
				}
			}));
			// Exactly one print for the one registration.
			assertEquals(1, printed.size());
		} finally {
			start.setSelected(false);
			start.actionPerformed(null);
			Database.execute("delete from ixshow_tickets where ticket_id = ?", TICKET);
		}
	}

	@Test(timeout = 60000)
	public void usedRegistrationIsRefused() throws Exception {
		SalesFixture.login();
		List<Printable> printed = SalesFixture.recordPrints();
		Database.execute("delete from ixshow_tickets where ticket_id = ?", TICKET);
		// Already used an hour ago, so the scan must be refused.
		Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, ticket_id, person_id, used, used_date_time, date_time_sold) "
				+ "values (1, 3, 1, 4, 250, ?, 1, 1, now() - interval 1 hour, now())", TICKET);
		TopTourStartAction start = GenericAction.loadAction(TopTourStartAction.class);
		try {
			start.setSelected(true);
			start.actionPerformed(null);
			ScannerProxy.getInstance().scan(String.valueOf(TICKET));
			assertTrue("refused", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					for (Window window : Window.getWindows()) {
						if (window.isShowing() && window instanceof Dialog && "Brukt billett-id".equals(((Dialog) window).getTitle())) {
							// Closes the refusal dialog so it doesn't stay open after the test.
							window.dispose();
							return true;
						}
					}
					return false;
				}
			}));
			// A refused registration is never printed.
			assertEquals(0, printed.size());
		} finally {
			start.setSelected(false);
			start.actionPerformed(null);
			Database.execute("delete from ixshow_tickets where ticket_id = ?", TICKET);
		}
	}
}
