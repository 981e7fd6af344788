/*
 * A lazily created singleton that owns the current Printer. initialize closes the printer held,
 * puts a fresh WindowsPrinter in its place and initializes it. createErrorMessage builds a
 * Norwegian error text naming the printer-name setting.
 */
package com.dx.ebillett.printer;

import com.dx.common.Settings;

// Holds the client's ticket printer: the system printer named by the printer-name setting.
public class PrinterManager {

	private static PrinterManager instance;
	private Printer printer = new WindowsPrinter();

	private PrinterManager() {
	}

	public static synchronized PrinterManager getInstance() {
		if (instance == null) {
			instance = new PrinterManager();
		}
		return instance;
	}

	public static void initialize() throws Exception {
		PrinterManager manager = getInstance();
		// The old printer is closed before it is replaced. If the new printer's initialize throws,
		// the manager still holds the new, uninitialized printer.
		manager.printer.close();
		manager.printer = new WindowsPrinter();
		manager.printer.initialize();
	}

	public Printer getPrinter() {
		return printer;
	}

	public String createErrorMessage(Exception e) {
		String name = Settings.getInstance().getValue("printer-name");
		// "(ingen valgt)" stands in for the name when no printer-name setting exists.
		return String.format("Kunne ikke skrive ut på skriveren %s: %s", name == null ? "(ingen valgt)" : name, e.getMessage());
	}
}
