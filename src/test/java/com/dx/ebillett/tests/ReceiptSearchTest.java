/*
 * Opens the receipt search dialog, finds its receipt and payment-log tables by walking its
 * components, and inserts one log line for receipt 4015590. Searching by that number and then
 * selecting the single row on the event thread must leave a visible log table holding that one
 * line.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.seats.EbreceiptTable;
import com.dx.ebillett.seats.PaymentLogTable;
import com.dx.ebillett.seats.SearchEbreceipt;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

// The sales client's receipt search (Søk ebillett): a chosen receipt shows its payment log.
public class ReceiptSearchTest {

	static {
		// Lets the dialog be built as a real window rather than under headless AWT.
		System.setProperty("java.awt.headless", "false");
	}

	/**
	 * Walks depth first in component order; the cast below assumes the receipt table is found
	 * before any log table.
	 */
	private static void collect(Container container, List<Component> into) {
		for (Component child : container.getComponents()) {
			if (child instanceof EbreceiptTable || child instanceof PaymentLogTable) {
				into.add(child);
			}
			if (child instanceof Container) {
				collect((Container) child, into);
			}
		}
	}

	@Test
	public void paynetReceiptShowsPaynetLog() throws Exception {
		SalesFixture.login();
		final SearchEbreceipt dialog = new SearchEbreceipt(null);
		long logId = Database.execute("insert into paynet_log (ebreceipt_id, status, melding) values (4015590, 'OK', 'Betalt')");
		try {
			List<Component> tables = new ArrayList<Component>();
			collect(dialog.getContentPane(), tables);
			final EbreceiptTable receipts = (EbreceiptTable) tables.get(0);
			// Searches by the receipt number only, over all selections.
			receipts.search(null, "", "", "", null, true, "4015590", SearchEbreceipt.SelectionParameter.ALL);
			// The search fills the table off the calling thread, so the row count is polled.
			assertTrue("receipt found", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return receipts.getRowCount() == 1;
				}
			}));
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					receipts.setRowSelectionInterval(0, 0);
				}
			});
			int shown = -1;
			for (Component table : tables) {
				// Only a log table inside a visible scroll pane counts; shown stays -1 if none is
				// visible.
				if (table instanceof PaymentLogTable && SwingUtilities.getAncestorOfClass(JScrollPane.class, table).isVisible()) {
					shown = ((PaymentLogTable) table).getRowCount();
				}
			}
			assertEquals("the Paynet log line is shown", 1, shown);
		} finally {
			dialog.dispose();
			Database.execute("delete from paynet_log where id = ?", logId);
		}
	}
}
