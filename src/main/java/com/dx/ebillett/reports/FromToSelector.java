/*
 * Shows one OK/Cancel dialog with two date spinners, both starting at today, and keeps the chosen
 * days at midnight.
 */
package com.dx.ebillett.reports;

import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

// Asks for a period (from and to date, both included).
public class FromToSelector {
	private Date from;
	private Date to;
	/**
	 * Starts true so that a selector whose display was never called counts as cancelled.
	 */
	private boolean cancelled = true;

	public void display() {
		JSpinner spnFrom = DateSelector.spinner(new Date(), "dd.MM.yyyy");
		JSpinner spnTo = DateSelector.spinner(new Date(), "dd.MM.yyyy");
		JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
		panel.add(new JLabel("Fra dato"));
		panel.add(spnFrom);
		panel.add(new JLabel("Til dato"));
		panel.add(spnTo);
		// The dates below are read even after Cancel, so getFrom and getTo are then not null.
		// Callers must check wasCancelled, and nothing checks that from comes before to.
		cancelled = !DateSelector.ask(panel, "Velg periode");
		from = DateSelector.day(spnFrom);
		to = DateSelector.day(spnTo);
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
