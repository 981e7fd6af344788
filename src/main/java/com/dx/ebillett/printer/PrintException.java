package com.dx.ebillett.printer;

// Printing stopped part way; the last getNotPrinted() tickets of the job were not printed.
public class PrintException extends Exception {

	private int notPrinted;

	public PrintException(String message, int notPrinted) {
		super(message);
		this.notPrinted = notPrinted;
	}

	public int getNotPrinted() {
		return notPrinted;
	}
}
