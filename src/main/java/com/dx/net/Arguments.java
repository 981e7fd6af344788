package com.dx.net;

import java.io.Serializable;

/**
 * The arguments of a remote call and the parameter types of the method, sent from RemoteHttpProxy to /rmi.
 */
public class Arguments implements Serializable {

	private static final long serialVersionUID = 1L;
	private Object[] args;
	/**
	 * The parameter types travel with the values because a null argument carries no type of its
	 * own.
	 */
	private Class<?>[] types;

	public Arguments(Object[] args, Class<?>[] types) {
		this.args = args;
		this.types = types;
	}

	public Object[] getArgs() {
		return args;
	}

	public Class<?>[] getTypes() {
		return types;
	}
}
