package com.dx.net;

import java.io.Serializable;

/**
 * The answer of a remote call: the return value, or the exception the implementation threw.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;
	private Object result;
	private Throwable exception;

	/**
	 * A null exception means success. The result itself may legitimately be null.
	 */
	public Result(Object result, Throwable exception) {
		this.result = result;
		this.exception = exception;
	}

	public Object getResult() {
		return result;
	}

	public Throwable getException() {
		return exception;
	}
}
