package com.dx.gui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Text field for a date written dd.MM.yyyy. Empty means no date when null is allowed, otherwise
 * an empty field is set to today.
 */
public class DateField extends JTextField {

	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	private boolean allowNull;

	public DateField() {
		super(10);
		// Strict parsing: a day 32 or a month 13 is rejected instead of rolled over.
		format.setLenient(false);
		// Runs before allowNull can be set, so a new field always starts at today.
		setDate(new Date());
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setDate(Date date) {
		if (date == null && !allowNull) {
			date = new Date();
		}
		setText(date == null ? "" : format.format(date));
	}

	// the date written, or null when the field is empty or not a valid date
	public Date getDate() {
		String text = getText().trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
