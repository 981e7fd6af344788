package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

// Asks for one date; getDate is null when cancelled.
public class DateSelector {
	private Date date;

	public void display() {
		JSpinner spinner = spinner(new Date(), "dd.MM.yyyy");
		date = ask(spinner, "Velg dato") ? day(spinner) : null;
	}

	public Date getDate() {
		return date;
	}

	static JSpinner spinner(Date date, String format) {
		JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, format));
		return spinner;
	}

	static boolean ask(Component content, String title) {
		return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), content, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	// the spinner's date at midnight, a date typed in it included
	static Date day(JSpinner spinner) {
		try {
			spinner.commitEdit();
		} catch (ParseException e) {
			// text that is no date: the spinner keeps its last date
		}
		return day((Date) spinner.getValue());
	}

	// the date at midnight
	static Date day(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
