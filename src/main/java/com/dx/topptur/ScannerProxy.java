package com.dx.topptur;

import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;

// Hands the barcode scanner's reads to the one scanner window that is open.
public class ScannerProxy implements WedgeScannerListener {
	private static ScannerProxy instance;
	private WedgeScannerListener listener;

	/**
	 * This runs only once through getInstance, so the hardware scanner is hooked into the keyboard
	 * manager a single time.
	 */
	private ScannerProxy() {
		KeyboardHidScanner scanner = new KeyboardHidScanner();
		scanner.addWedgeScannerListener(this);
		DXKeyboardManager.getInstance().addWedgeScannerListener(scanner);
	}

	public static synchronized ScannerProxy getInstance() {
		if (instance == null) {
			instance = new ScannerProxy();
		}
		return instance;
	}

	// false when another window already has the scanner
	public synchronized boolean addListener(WedgeScannerListener listener) {
		if (this.listener != null) {
			return false;
		}
		this.listener = listener;
		return true;
	}

	public synchronized void removeListener() {
		listener = null;
	}

	public void scan(String id) {
		// The listener is read once into a local, so a removeListener between the check and the
		// call cannot cause a null dereference.
		WedgeScannerListener current = listener;
		if (current != null) {
			current.scan(id);
		}
	}
}
