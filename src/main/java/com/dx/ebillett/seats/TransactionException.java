package com.dx.ebillett.seats;

// A sale, reservation or payment that could not be completed.
public class TransactionException extends Exception {

	public TransactionException(String message) {
		super(message);
	}

	public TransactionException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransactionException(Throwable cause) {
		// cause must not be null. Its message, which may be null, becomes this exception's
		// message.
		super(cause.getMessage(), cause);
	}
}
