package com.dx.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Application log: one line per entry on standard out, with time and level.
 */
public class Logger {

	public enum LogType { DEBUG, INFO, WARNING, ERROR }

	private static LogType level = LogType.DEBUG;

	public static void setLevel(LogType newLevel) {
		level = newLevel;
	}

	public static void log(LogType type, String message, Object... args) {
		// Levels rank in declaration order: at WARNING, DEBUG and INFO entries are dropped.
		if (type.ordinal() < level.ordinal()) {
			return;
		}
		// Formatted only when args are given, so a message containing % with no args prints as it
		// is.
		String text = args.length > 0 ? String.format(message, args) : message;
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + type + " " + text);
	}
}
