package com.dx.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Text formatting shared by the programs: money, dates and times, padded numbers, Norwegian plurals.
 */
public class TextUtil {

	private static final Locale NORWEGIAN = new Locale("no", "NO");
	private static final String[] DAYS = { "søn", "man", "tir", "ons", "tor", "fre", "lør" };

	/** Money: whole kroner without decimals ("150"), else with two ("12,50"). */
	public static String format(double amount) {
		// Only exact whole amounts drop decimals: 149.999 is not whole and prints "150,00".
		if (amount == Math.rint(amount)) {
			return String.valueOf((long) amount);
		}
		// The Norwegian locale gives the decimal comma.
		return String.format(NORWEGIAN, "%.2f", amount);
	}

	public static String format(Date date) {
		return formatDateTime(date);
	}

	/** The number, left-padded with pad to width characters. */
	public static String format(long number, char pad, int width) {
		// 7 with '0' and width 3 gives "007"; a longer number is never cut.
		StringBuilder s = new StringBuilder(String.valueOf(number));
		while (s.length() < width) {
			s.insert(0, pad);
		}
		return s.toString();
	}

	public static String formatDate(Date date) {
		// A new SimpleDateFormat on each call, since the class is not thread-safe; null gives "".
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	public static String formatTime(Date date) {
		return date == null ? "" : new SimpleDateFormat("HH:mm").format(date);
	}

	public static String formatDateTime(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
	}

	/** A time of day written HH:mm. */
	public static Date parseTime(String time) {
		try {
			// The date part is 1 January 1970. Lenient parsing accepts "25:00" as 01:00 the day
			// after.
			return new SimpleDateFormat("HH:mm").parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Ugyldig klokkeslett: " + time, e);
		}
	}

	/** The day of an event ("lør 12.03.2026"), or its span when it ends on a later day ("12.03-14.03.2026"). */
	public static String getDateStringForPeriode(Date from, Date to) {
		if (from == null) {
			return "";
		}
		Calendar f = Calendar.getInstance();
		f.setTime(from);
		if (to != null) {
			Calendar t = Calendar.getInstance();
			t.setTime(to);
			// A span within one calendar day gives the single-day form, even when the times
			// differ.
			if (t.get(Calendar.YEAR) != f.get(Calendar.YEAR) || t.get(Calendar.DAY_OF_YEAR) != f.get(Calendar.DAY_OF_YEAR)) {
				return new SimpleDateFormat("dd.MM").format(from) + "-" + formatDate(to);
			}
		}
		// Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 indexes DAYS from "søn".
		return DAYS[f.get(Calendar.DAY_OF_WEEK) - 1] + " " + formatDate(from);
	}

	/** The time spent from start to end, e.g. "1 t 05 min". */
	public static String getTimeText(Date start, Date end) {
		if (start == null || end == null) {
			return "";
		}
		// Whole minutes, with seconds dropped: 65 min 59 s gives "1 t 05 min".
		long minutes = (end.getTime() - start.getTime()) / 60000;
		return String.format("%d t %02d min", minutes / 60, minutes % 60);
	}

	/** The Norwegian plural of word when count is not one: billett/billetter, gang/ganger. */
	public static String multi(String word, long count) {
		// Zero counts as plural: "0 billetter".
		if (count == 1) {
			return word;
		}
		return word.endsWith("e") ? word + "r" : word + "er";
	}

	/** The items separated by commas. */
	@SuppressWarnings("rawtypes")
	public static String list(Collection items) {
		StringBuilder s = new StringBuilder();
		for (Iterator i = items.iterator(); i.hasNext();) {
			s.append(i.next());
			if (i.hasNext()) {
				s.append(", ");
			}
		}
		return s.toString();
	}

	/** One SQL placeholder per value ("?, ?, ?"), for "in (...)" with the values as arguments. */
	public static String createMultipleFieldList(Object[] values) {
		// An empty array gives "", which makes "in ()".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			s.append(i > 0 ? ", ?" : "?");
		}
		return s.toString();
	}

	/** The package of the object's class as a resource path ("com/dx/ebillett/backend"). */
	public static String getPath(Object object) {
		return object.getClass().getPackage().getName().replace('.', '/');
	}
}
