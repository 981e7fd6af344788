package com.dx.common;

/**
 * A value a method hands back through a parameter.
 */
public class Reference<T> {

	/**
	 * The callee writes here and the caller reads it after the call returns.
	 */
	public T ref;

	public Reference(T ref) {
		this.ref = ref;
	}
}
