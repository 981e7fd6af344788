package com.dx.common;

import java.awt.Color;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

/**
 * Small helpers shared by every program: dates, paths, platform checks, maps read from JSON.
 */
public class Util {

	private static final Random random = new Random();

	/** The per-user folder for settings and temporary files (~/.ebillett), created if absent. */
	public static String getDataStoragePath() {
		// mkdirs also creates missing parent folders.
		File dir = new File(System.getProperty("user.home"), ".ebillett");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getWorkingDirectory() {
		return System.getProperty("user.dir");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	/** True when started with -Ddevel=true or devel=true in settings.xml (Settings copies it to the system properties). */
	public static boolean isDevel() {
		// Only the text "true", in any case, counts; an absent or other value gives false.
		return Boolean.getBoolean("devel");
	}

	public static boolean equals(Object a, Object b) {
		// Two nulls are equal; null and a non-null value are not.
		return a == null ? b == null : a.equals(b);
	}

	public static int random(int bound) {
		// bound must be positive, else Random throws IllegalArgumentException; the result runs
		// from 0 to bound - 1.
		return random.nextInt(bound);
	}

	/** The day of the date, at midnight. */
	public static Date ensureDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The time of day of the date, on 1 January 1970; whole minutes when ignoreSeconds is set. */
	public static Date ensureTime(Date date, boolean ignoreSeconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar t = Calendar.getInstance();
		// clear() drops the day and the milliseconds, so only the fields set below remain. For
		// example, 14:35:20 on any day gives 1 January 1970 14:35:20 local time, or 14:35:00 with
		// ignoreSeconds.
		t.clear();
		t.set(1970, Calendar.JANUARY, 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), ignoreSeconds ? 0 : c.get(Calendar.SECOND));
		return t.getTime();
	}

	/** The day of date joined with the time of day of time. */
	public static Date merge(Date date, Date time) {
		if (date == null || time == null) {
			// With either one null, date comes back unchanged, and that is null when date is null.
			return date;
		}
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		Calendar t = Calendar.getInstance();
		t.setTime(time);
		d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		d.set(Calendar.SECOND, t.get(Calendar.SECOND));
		// Milliseconds are zeroed, so merges of the same day and second compare equal.
		d.set(Calendar.MILLISECOND, 0);
		return d.getTime();
	}

	/** Adds amount to the Calendar field (Calendar.MINUTE, Calendar.DATE, ...) of the date. */
	public static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/** The groups of regex when it matches the whole text, else an empty array. */
	public static String[] extract(String text, String regex) {
		// A null text is matched as empty. matches() needs the whole text to fit, unlike find().
		Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
		if (!m.matches()) {
			return new String[0];
		}
		String[] groups = new String[m.groupCount()];
		for (int i = 0; i < groups.length; i++) {
			// Group 0, the whole match, is left out. A group that took no part in the match is
			// null.
			groups[i] = m.group(i + 1);
		}
		return groups;
	}

	/** Splits on a literal separator. */
	public static String[] split(String text, String separator) {
		// Pattern.quote makes "." or "|" split literally. String.split drops trailing empty parts,
		// so "a,b,," gives [a, b].
		return text.split(Pattern.quote(separator));
	}

	/**
	 * Walks a nested map (as the JSON parser gives) by a dotted path; defaultValue when a step is missing.
	 * The parser gives numbers as text, so a value is made an Integer when the default is one.
	 */
	@SuppressWarnings("rawtypes")
	public static Object getByPath(Map map, String path, Object defaultValue) {
		Object value = map;
		// For example, "a.b.c" takes three steps; every step but the last must land on a Map.
		String[] steps = path.split("\\.");
		for (int i = 0; i < steps.length; i++) {
			if (!(value instanceof Map)) {
				return defaultValue;
			}
			value = ((Map) value).get(steps[i]);
		}
		if (value == null) {
			return defaultValue;
		}
		// For example, a default of 0 and the value "42 " give 42; text that is not a number
		// throws NumberFormatException.
		if (defaultValue instanceof Integer && !(value instanceof Integer)) {
			return Integer.valueOf(value.toString().trim());
		}
		return value;
	}

	/** Throws when the host cannot be reached. */
	public static void ping(String host) throws IOException {
		// Waits up to 3000 ms for an answer.
		if (!InetAddress.getByName(host).isReachable(3000)) {
			throw new IOException(host + " svarer ikke");
		}
	}

	/** Opens the desktop mail program with a new message. */
	public static void openMailClient(String to, String subject, String body) throws IOException {
		String uri = "mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body);
		Desktop.getDesktop().mail(URI.create(uri));
	}

	private static String encode(String s) throws IOException {
		// URLEncoder writes spaces as "+", which a mailto URI would show as is, so they become
		// %20.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	public static Color getDefaultBackgroundColor() {
		// The colors come from the current look and feel; null when it has no such key.
		return UIManager.getColor("Panel.background");
	}

	public static Color getDefaultForegroundColor() {
		return UIManager.getColor("Label.foreground");
	}
}
