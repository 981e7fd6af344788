package com.dx.common;

/**
 * Central place for exceptions nobody can act on: they are logged, with their stack trace.
 */
public class ExceptionHandler {

	public static void handle(Throwable e) {
		Logger.log(Logger.LogType.ERROR, String.valueOf(e));
		e.printStackTrace();
	}

	public static void handle(String message, Throwable e) {
		// The message is logged on a line of its own, before the exception.
		Logger.log(Logger.LogType.ERROR, message);
		handle(e);
	}
}
