package com.dx.db;

/**
 * A failed database call, carrying the SQL error that caused it.
 */
public class DatabaseException extends Exception {

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(Throwable cause) {
		// The cause's message is copied, so getMessage shows the SQL error text directly.
		super(cause.getMessage(), cause);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
