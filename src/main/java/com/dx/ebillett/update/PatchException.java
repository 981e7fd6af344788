package com.dx.ebillett.update;

// An update of the client could not be fetched or applied.
public class PatchException extends Exception {

	public PatchException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that stopped the update as the cause.
	 */
	public PatchException(String message, Throwable cause) {
		super(message, cause);
	}
}
