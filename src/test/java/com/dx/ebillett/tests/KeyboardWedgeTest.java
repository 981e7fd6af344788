/*
 * Feeds hand-built KeyEvents with controlled timestamps to the DXKeyboardManager singleton and
 * checks which bursts it takes as scans and which reach the component. type sends each character
 * as press, typed and release on the event thread. key advances the shared clock when before
 * offering each event to the manager, and redispatches the event to the component only when the
 * manager does not swallow it. Scans reported by the card reader and the ticket scanner are
 * gathered through into into two lists. The second test calls KeyboardWedgeScannerListener.scan
 * directly on rows it inserts, waits for the ticket to be marked used, and deletes those rows
 * afterwards.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.KeyboardWedgeScannerListener;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ChangeCategoryProxy;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ShowList;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyEventHandler;
import com.dx.gui.KeyEventMaster;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.junit.Test;

// The keyboard wedge: DXKeyboardManager hands fast bursts ending in Enter to its scanners, as EbillettSeats wires them,
// and only keys typed at a person's pace reach the program (here delivered as AWT does, on the event thread).
public class KeyboardWedgeTest {

	/**
	 * Nothing here removes the scanners that the test adds to this singleton.
	 */
	private final DXKeyboardManager manager = DXKeyboardManager.getInstance();
	/**
	 * Synthetic event clock in milliseconds, only ever increased by key, so the manager sees
	 * exactly the gaps the tests choose. With a gap of 10 a press lands at 1000005, its release at
	 * 1000010 and the next press at 1000015.
	 */
	private long when = 1000000;

	// types the text into the component with the given time from key to key (each released halfway), then Enter;
	// true when Enter was swallowed as the end of a scan
	private boolean type(final Component to, final String text, final long gap) throws Exception {
		// Slot 0 records whether the Enter press was swallowed, slot 1 the Enter typed event. It
		// is an array because the Runnable can only write through a final reference.
		final boolean[] swallowed = new boolean[2];
		// invokeAndWait delivers every event on the event thread, as AWT would, and returns only
		// once all of them have been handled.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < text.length(); i++) {
					// A KEY_TYPED event must carry VK_UNDEFINED or the KeyEvent constructor
					// throws, so only the press and the release get the character's key code.
					int code = KeyEvent.getExtendedKeyCodeForChar(text.charAt(i));
					key(to, KeyEvent.KEY_PRESSED, code, text.charAt(i), gap / 2);
					key(to, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, text.charAt(i), 0);
					key(to, KeyEvent.KEY_RELEASED, code, text.charAt(i), gap / 2);
				}
				// Enter follows after the same half gap, so its timing counts together with the
				// characters' timing when the manager decides whether the burst is a scan.
				swallowed[0] = key(to, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n', gap / 2);
				swallowed[1] = key(to, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n', 0);
				key(to, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n', gap / 2);
			}
		});
		// The press and the typed event of Enter must be treated alike; if only one were
		// swallowed, a stray Enter would still reach the component.
		assertEquals(swallowed[0], swallowed[1]);
		return swallowed[0];
	}

	/**
	 * Returns true when the manager consumes the event. Otherwise redispatchEvent hands the event
	 * to the component without going back through installed dispatchers, so a JTextField inserts
	 * the typed characters as it would for real typing.
	 */
	private boolean key(Component to, int id, int code, char ch, long gap) {
		when += gap;
		KeyEvent e = new KeyEvent(to, id, when, 0, code, ch);
		if (manager.dispatchKeyEvent(e)) {
			return true;
		}
		KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(to, e);
		return false;
	}

	/**
	 * Appends each reported id in order, so the assertions can compare whole sequences.
	 */
	private static WedgeScannerListener into(final List<String> scans) {
		return new WedgeScannerListener() {
			public void scan(String id) {
				scans.add(id);
			}
		};
	}

	@Test
	public void fastBurstIsScanAndSlowTypingIsNot() throws Exception {
		List<String> cards = new ArrayList<String>(), tickets = new ArrayList<String>();
		CreditCardReader cardReader = new CreditCardReader();
		cardReader.addWedgeScannerListener(into(cards));
		KeyboardHidScanner scanner = new KeyboardHidScanner();
		scanner.addWedgeScannerListener(into(tickets));
		manager.addWedgeScannerListener(cardReader);
		manager.addWedgeScannerListener(scanner);
		JTextField field = new JTextField();
		// At 10 ms per key the digits count as a scan, so Enter is swallowed.
		assertTrue(type(field, "25712", 10));
		assertTrue(type(field, "%B4444333322221111^NORDMANN/OLA^2512?", 5));
		// Even a single character followed quickly by Enter is a scan.
		assertTrue("one character", type(field, "1", 10));
		assertEquals("a scan stays out of the field", "", field.getText());
		// At 80 ms per key the manager lets every event through, and the field ends up holding the
		// typed digits.
		assertFalse("typed by a person", type(field, "36112", 80));
		assertEquals("36112", field.getText());
		// Each burst lands in exactly one of the two lists.
		assertEquals("[25712, 1]", tickets.toString());
		assertEquals("[4444333322221111]", cards.toString());

		// the sales window, where the keys 1-9 put a ticket of that category into the basket
		SalesFixture.login();
		final ShowList shows = new ShowList();
		final ChangeCategoryProxy proxy = new ChangeCategoryProxy(new ShoppingBasketGUI(), shows);
		// Stands in for the sales window: only KEY_TYPED events go to the proxy, and handler
		// registration does nothing.
		class Window extends JPanel implements KeyEventMaster {
			public boolean processEvent(KeyEvent e) {
				return e.getID() == KeyEvent.KEY_TYPED && proxy.keyTyped(e);
			}

			public void addKeyEventHandler(KeyEventHandler handler) {
			}

			public void removeKeyEventHandler(KeyEventHandler handler) {
			}
		}
		Window window = new Window();
		// The list is read and show 1 is selected on the event thread before any key is typed into
		// the window.
		shows.refresh();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shows.select(InternalModel.getInstance().getShow(1));
			}
		});
		final ShoppingBasket basket = ShoppingBasket.getInstance();
		// A fast burst typed into the window is swallowed as a scan.
		assertTrue(type(window, "71888", 5));
		// Waits a second so that anything the scan set off elsewhere has had time to reach the
		// basket before its row count is checked.
		Thread.sleep(1000);
		assertEquals("a scan at the door leaves the basket alone", 0, basket.getRowCount());
		// A single 1 typed at a person's pace is not swallowed.
		assertFalse(type(window, "1", 80));
		// The basket fills off the calling thread, so the row count is polled.
		assertTrue("a person's 1 picks a ticket", SalesFixture.waitFor(new SalesFixture.Check() {
			public boolean ok() {
				return basket.getRowCount() == 1;
			}
		}));
		// The basket is a singleton, so its row is removed for the tests that follow.
		basket.deleteAllRows();
	}

	// a ticket of a DX web-shop show (arr_nr > 0, found through its receipt and standard price) scanned at the door
	@Test
	public void doorScanFindsDxShowTicket() throws Exception {
		SalesFixture.login();
		// execute returns the new row's key, which links the price row and drives the cleanup
		// below.
		final long showId = Database.execute("insert into ixshow (p_id, arr_nr, tittel) values (1, 990001, 'DX-konsert')");
		// The price row points at the inserted show and carries standard price 990001, which the
		// ticket also uses.
		long priceId = Database.execute("insert into ixshow_prices (frs_id, partner_id, arr_nr_dx, stdprice_id, text) values (?, 1, 990001, 990001, 'Voksen')", showId);
		long receiptId = Database.execute("insert into ebreceipt (partner_id, arr_nr, t_status, dato) values (1, 990001, 23, now())");
		// The scan below passes 99000112, and the receipt id ties the ticket to the receipt
		// inserted above.
		final long ticketId = Database.execute("insert into ixshow_tickets (p_id, show_id, stdprice_id, ebreceipt_id, ticket_id, date_time_sold) values (1, 0, 990001, ?, 99000112, now())", receiptId);
		try {
			final Show show = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where frs_id = ?", showId).get(0);
			// The container offers only that show, both as the selected show and as the selection
			// list, and it ignores selection listeners.
			new KeyboardWedgeScannerListener(new ShowContainer() {
				public Show getSelectedShow() {
					return show;
				}

				public List<Show> getSelectedShows() {
					return Arrays.asList(show);
				}

				public void addListSelectionListener(ListSelectionListener listener) {
				}
			}).scan("99000112");
			// The ticket is marked used off the calling thread, so its flag is polled.
			assertTrue("let in", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() throws Exception {
					return Database.count("select count(*) from ixshow_tickets where id = ? and used", ticketId) == 1;
				}
			}));
		} finally {
			Database.execute("delete from ixshow_tickets where id = ?", ticketId);
			Database.execute("delete from ebreceipt where id = ?", receiptId);
			Database.execute("delete from ixshow_prices where price_id = ?", priceId);
			Database.execute("delete from ixshow where frs_id = ?", showId);
		}
	}
}
