/*
 * A ticket printer: print takes any list of Printable tickets, and initialize, cancel and close
 * manage the device around it.
 */
package com.dx.ebillett.printer;

import java.util.List;

// A ticket printer.
public interface Printer {

	void initialize() throws Exception;

	void print(List<? extends Printable> list) throws Exception;

	void cancel();

	void close();
}
