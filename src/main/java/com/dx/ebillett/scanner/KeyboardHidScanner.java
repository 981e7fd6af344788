package com.dx.ebillett.scanner;

import com.dx.common.ExceptionHandler;

import java.util.ArrayList;

// A barcode scanner that types like a keyboard: DXKeyboardManager offers it each fast burst of keys,
// and it passes the bursts it accepts (here: all) on to its listeners.
public class KeyboardHidScanner {

	private ArrayList<WedgeScannerListener> listeners = new ArrayList<WedgeScannerListener>();

	public void addWedgeScannerListener(WedgeScannerListener listener) {
		listeners.add(listener);
	}

	public void removeWedgeScannerListener(WedgeScannerListener listener) {
		listeners.remove(listener);
	}

	public boolean accept(String data) {
		return true;
	}

	// The text the listeners get for an accepted burst
	protected String parse(String data) {
		return data;
	}

	public void scan(String data) {
		String id = parse(data);
		// Iterates over a copy so a listener can add or remove listeners during its own scan
		// without breaking the loop.
		ArrayList<WedgeScannerListener> copy = new ArrayList<WedgeScannerListener>(listeners);
		for (int i = 0; i < copy.size(); i++) {
			try {
				copy.get(i).scan(id);
			} catch (Exception e) {
				// A failing listener is reported and the remaining listeners still receive the
				// scan.
				ExceptionHandler.handle(e);
			}
		}
	}
}
