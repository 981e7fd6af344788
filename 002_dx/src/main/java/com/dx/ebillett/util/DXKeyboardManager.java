package com.dx.ebillett.util;

import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.gui.KeyboardManager;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

// The program's keyboard watcher: keys typed faster than a person can type and ending in Enter come from
// a keyboard-wedge device (barcode scanner, card reader); such a burst goes as one scan to the first
// registered scanner that accepts it, and its Enter is swallowed. All keys still reach the program.
public class DXKeyboardManager extends KeyboardManager {
	private static final long MAX_GAP = 50;
	private static final int MIN_LENGTH = 4;

	private static DXKeyboardManager instance;
	private ArrayList<KeyboardHidScanner> scanners = new ArrayList<KeyboardHidScanner>();
	private StringBuilder buffer = new StringBuilder();
	private long last;
	private boolean swallowEnter;

	public DXKeyboardManager() {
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
		if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				String data = buffer.toString();
				buffer.setLength(0);
				swallowEnter = e.getWhen() - last <= MAX_GAP && data.length() >= MIN_LENGTH && offer(data);
			}
			if (swallowEnter) {
				if (e.getID() == KeyEvent.KEY_RELEASED) {
					swallowEnter = false;
				}
				e.consume();
				return true;
			}
		} else if (e.getID() == KeyEvent.KEY_TYPED) {
			if (e.getWhen() - last > MAX_GAP) {
				buffer.setLength(0);
			}
			buffer.append(e.getKeyChar());
			last = e.getWhen();
		}
		return super.dispatchKeyEvent(e);
	}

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
