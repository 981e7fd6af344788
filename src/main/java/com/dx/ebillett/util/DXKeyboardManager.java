package com.dx.ebillett.util;

import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.gui.KeyboardManager;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

// The program's keyboard watcher: keys typed faster than a person can type and ending in Enter come from
// a keyboard-wedge device (barcode scanner, card reader); such a burst goes as one scan to the first
// registered scanner that accepts it, and its keys and Enter are swallowed. Keys that can be part of a burst
// are held back until it is clear that they are not one (a later key more than MAX_GAP after them, the timer
// running out, another key); then the program gets them.
public class DXKeyboardManager extends KeyboardManager {
	/**
	 * Largest gap in ms between keys of one burst. It is also the timer delay, so a burst that
	 * never gets Enter is handed on 50 ms after its last key.
	 */
	private static final long MAX_GAP = 50;

	private static DXKeyboardManager instance;
	private ArrayList<KeyboardHidScanner> scanners = new ArrayList<KeyboardHidScanner>();
	private ArrayList<KeyEvent> held = new ArrayList<KeyEvent>();
	private StringBuilder buffer = new StringBuilder();
	private long last;
	private boolean swallowEnter;
	/**
	 * A Swing timer fires on the event thread, so release never runs alongside dispatchKeyEvent.
	 */
	private Timer timer = new Timer((int) MAX_GAP, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			release();
		}
	});

	public DXKeyboardManager() {
		timer.setRepeats(false);
		// Only the first manager created becomes the instance that getInstance returns.
		if (instance == null) {
			instance = this;
		}
	}

	public static synchronized DXKeyboardManager getInstance() {
		if (instance == null) {
			new DXKeyboardManager();
		}
		return instance;
	}

	public void addWedgeScannerListener(KeyboardHidScanner scanner) {
		scanners.add(scanner);
	}

	public void removeWedgeScannerListener(KeyboardHidScanner scanner) {
		scanners.remove(scanner);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// A key coming more than MAX_GAP after the last held one means the held keys were typed by
		// a person.
		if (e.getWhen() - last > MAX_GAP) {
			release();
		}
		// KEY_TYPED events carry no key code, so Enter is also recognised by its character.
		if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				// A scan needs a non-empty buffer that some scanner accepts. Its held keys are
				// then dropped, not typed.
				swallowEnter = buffer.length() > 0 && offer(buffer.toString());
				if (swallowEnter) {
					held.clear();
				}
				release();
			}
			// Pressed, typed and released events of the scan's Enter are all swallowed; the
			// release ends the swallowing.
			if (swallowEnter) {
				if (e.getID() == KeyEvent.KEY_RELEASED) {
					swallowEnter = false;
				}
				e.consume();
				return true;
			}
		} else if (e.getKeyCode() == KeyEvent.VK_SHIFT || (e.getKeyChar() >= ' ' && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)) {
			// Only KEY_TYPED events add to the buffer. Pressed and released events are still held
			// so the program gets them in order.
			held.add(e);
			if (e.getID() == KeyEvent.KEY_TYPED) {
				buffer.append(e.getKeyChar());
			}
			if (e.getID() != KeyEvent.KEY_RELEASED) {
				// Releases do not move the gap clock; only presses and typed characters do.
				last = e.getWhen();
			}
			timer.restart();
			return true;
		} else {
			// Any other key ends a possible burst, so the held keys are handed on before it.
			release();
		}
		return super.dispatchKeyEvent(e);
	}

	// Hands the held keys on to the program, in order
	private void release() {
		timer.stop();
		buffer.setLength(0);
		ArrayList<KeyEvent> events = new ArrayList<KeyEvent>(held);
		held.clear();
		for (int i = 0; i < events.size(); i++) {
			KeyEvent e = events.get(i);
			// redispatchEvent does not pass through the key dispatchers again, so the keys are not
			// held a second time.
			if (!super.dispatchKeyEvent(e)) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(e.getComponent(), e);
			}
		}
	}

	/**
	 * The first scanner whose accept says yes gets the data. scan runs later on the event thread,
	 * once key handling is done.
	 */
	private boolean offer(final String data) {
		for (int i = 0; i < scanners.size(); i++) {
			final KeyboardHidScanner scanner = scanners.get(i);
			if (scanner.accept(data)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						scanner.scan(data);
					}
				});
				return true;
			}
		}
		return false;
	}
}
