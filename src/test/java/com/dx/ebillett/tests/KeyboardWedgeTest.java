package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

// The keyboard wedge: DXKeyboardManager hands fast bursts ending in Enter to its scanners, as EbillettSeats wires them.
public class KeyboardWedgeTest {

	private final JPanel source = new JPanel();
	private final DXKeyboardManager manager = DXKeyboardManager.getInstance();
	private long when = 1000000;

	// types the text with the given pause between keys, then Enter; true when Enter was swallowed as the end of a scan
	private boolean type(String text, long gap) {
		for (int i = 0; i < text.length(); i++) {
			when += gap;
			manager.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
		}
		when += gap;
		boolean pressed = manager.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_ENTER, '\n'));
		boolean typed = manager.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, '\n'));
		manager.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, when + 5, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(pressed, typed);
		return pressed;
	}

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
		assertTrue(type("25712", 10));
		assertTrue(type("%B4444333322221111^NORDMANN/OLA^2512?", 5));
		assertFalse("slow typing", type("36112", 300));
		assertFalse("fast but short", type("12", 10));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("[25712]", tickets.toString());
		assertEquals("[4444333322221111]", cards.toString());
	}
}
