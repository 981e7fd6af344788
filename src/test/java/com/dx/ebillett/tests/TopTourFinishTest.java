/*
 * Builds the finish window for show 3, plants a used ticket in ixshow_tickets, and feeds the
 * window scans as a reader would. Each step then polls the labels and the database until the
 * window's background work has caught up. The tour box and labels are found by walking the
 * component tree, so their order in the layout decides which is which. The planted ticket and the
 * activity rows it produces are removed in finally, matched through the ticket's used time.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertTrue;

import com.dx.common.SmoothLabel;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.topptur.FinishFrame;
import com.dx.topptur.TopTourShowManager;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.ListSelectionListener;

import org.junit.Test;

// Topptur finish line (FinishFrame, not shown): the participant's ticket, then the tour's id, registers the finished tour
// in aktivitet_person from the time the ticket was used; an unknown ticket clears the window.
public class TopTourFinishTest {

	private static final long TICKET = 900017;

	/**
	 * Depth-first walk that keeps SmoothLabels and combo boxes in layout order; a JComboBox is
	 * itself a Container, so its children are searched as well.
	 */
	private static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof SmoothLabel || child instanceof JComboBox) {
				found.add(child);
			}
			if (child instanceof Container) {
				collect((Container) child, found);
			}
		}
	}

	@Test
	public void scannedTicketThenTourRegistersTheFinish() throws Exception {
		SalesFixture.login();
		final Show show = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where frs_id = 3").get(0);
		// Gives the manager a container whose selection is always show 3; listeners are ignored
		// because that selection never changes.
		TopTourShowManager.getInstance().setShowContainer(new ShowContainer() {
			public Show getSelectedShow() {
				return show;
			}

			public List<Show> getSelectedShows() {
				return Collections.singletonList(show);
			}

			public void addListSelectionListener(ListSelectionListener listener) {
			}
		});
		// Removes a ticket left behind by an aborted run before inserting it again.
		Database.execute("delete from ixshow_tickets where ticket_id = ?", TICKET);
		// The ticket was used 150 minutes before now, so the finish time shown is 2 hours 30
		// minutes, which is why the time label must start with "2 t 3".
		Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, ticket_id, person_id, used, used_date_time, date_time_sold) "
				+ "values (1, 3, 1, 4, 250, ?, 1, 1, now() - interval 150 minute, now())", TICKET);
		// Counts finished activity rows for person 1 whose start equals the ticket's used time and
		// whose end is set; each successful finish adds one.
		final String finished = "select count(*) from aktivitet_person ap, ixshow_tickets t where ap.aktivitet_id = 1 and ap.funksjon_id = 1 and ap.person_id = 1 "
				+ "and t.ticket_id = " + TICKET + " and ap.tid_fra = t.used_date_time and ap.tid_til is not null";
		try {
			FinishFrame frame = new FinishFrame();
			List<Component> parts = new ArrayList<Component>();
			collect(frame.getContentPane(), parts);
			// The indexes follow collect's order: the combo box first, then the name, tour and
			// time labels.
			final JComboBox tours = (JComboBox) parts.get(0);
			final SmoothLabel name = (SmoothLabel) parts.get(1), tour = (SmoothLabel) parts.get(2), time = (SmoothLabel) parts.get(3);
			// The tours load in the background; waiting for the single entry keeps the scans below
			// from arriving before the window knows the tour.
			assertTrue("tours loaded", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return tours.getItemCount() == 1;
				}
			}));
			frame.scan(String.valueOf(TICKET));
			assertTrue(SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return "Ola Nordmann".equals(name.getText());
				}
			}));
			frame.scan("1");
			assertTrue(SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() throws Exception {
					return "Toppturen".equals(tour.getText()) && Database.count(finished) == 1;
				}
			}));
			assertTrue(time.getText(), time.getText().startsWith("2 t 3"));

			frame.scan(String.valueOf(TICKET)); // back to back: the tour's scan waits for the ticket's
			frame.scan("1");
			assertTrue("second finish", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() throws Exception {
					return Database.count(finished) == 2;
				}
			}));

			frame.scan("990099");
			assertTrue("unknown ticket clears", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return "".equals(name.getText()) && "".equals(tour.getText());
				}
			}));
		} finally {
			// The multi-table delete removes only activity rows tied to this ticket's used time,
			// leaving person 1's other rows alone.
			Database.execute("delete ap from aktivitet_person ap, ixshow_tickets t where ap.person_id = 1 and t.ticket_id = ? and ap.tid_fra = t.used_date_time", TICKET);
			Database.execute("delete from ixshow_tickets where ticket_id = ?", TICKET);
		}
	}
}
