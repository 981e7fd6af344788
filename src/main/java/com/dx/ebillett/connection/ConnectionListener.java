package com.dx.ebillett.connection;

// Told when the client logs in or out; getDescription is shown while connect runs (null for none).
public interface ConnectionListener {

	/**
	 * Runs after a successful login and may throw any exception.
	 */
	void connect() throws Exception;

	void disconnect();

	String getDescription();
}
