/*
 * displayDialog asks for a month on a month-year spinner and turns it into that month's first and
 * last day at midnight. It returns false on cancel and leaves the dates unchanged.
 */
package com.dx.ebillett.reports;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;

// Asks for a month; from is its first day, to its last.
public class MonthSelector {
	private Date from;
	private Date to;

	public boolean displayDialog() {
		JSpinner spinner = DateSelector.spinner(new Date(), "MM.yyyy");
		if (!DateSelector.ask(spinner, "Velg m\u00e5ned")) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateSelector.day(spinner));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		from = cal.getTime();
		// getActualMaximum gives the real length, for example 30 for April. This makes to the last
		// day at midnight, not the end of that day.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		to = cal.getTime();
		return true;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
