package com.dx.ebillett.connection;

/**
 * Logging in or keeping the connection failed; the message is shown to the user.
 */
public class ConnectionException extends Exception {

	public ConnectionException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its trace stays with the message shown.
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
