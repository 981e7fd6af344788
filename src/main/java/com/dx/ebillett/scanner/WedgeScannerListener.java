package com.dx.ebillett.scanner;

// Receives one scan (the characters of a burst ending in Enter) from a keyboard-wedge device.
public interface WedgeScannerListener {
	/**
	 * id is the burst text after the scanner's parse step.
	 */
	void scan(String id);
}
