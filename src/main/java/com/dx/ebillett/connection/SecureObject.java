package com.dx.ebillett.connection;

// Something only users at this authorization level or better (lower number) may use.
public interface SecureObject {

	/**
	 * Lower means more rights: an object at level 3 is open to users at level 3 or lower.
	 */
	int getAuthorizationLevel();
}
