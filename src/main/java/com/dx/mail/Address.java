/*
 * Pairs an address string with a display name that can be set later; toString formats them the way
 * a mail header does.
 */
package com.dx.mail;

import java.io.Serializable;

/**
 * An e-mail address with an optional display name.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String name;

	public Address(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		// A non-empty name gives the form Name <address>; otherwise just the address, printed as
		// "null" when that is null too.
		return name != null && name.length() > 0 ? name + " <" + address + ">" : String.valueOf(address);
	}
}
