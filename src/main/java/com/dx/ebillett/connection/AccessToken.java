/*
 * A serializable holder for the permission fields of a User. load copies them at login; until then
 * the ids are 0, username is null and the level is 9.
 */
package com.dx.ebillett.connection;

import com.dx.ebillett.models.User;

import java.io.Serializable;

// What the logged-in user may do, taken from the user's row at login.
public class AccessToken implements Serializable {

	private long userID;
	private long partnerID;
	/**
	 * Stays at 9 until load runs, which is the value used before anyone has logged in.
	 */
	private int authorizationLevel = 9;
	private long locationPos;
	private String username;

	public void load(User user) {
		userID = user.getBrukerID();
		partnerID = user.getPartnerID();
		authorizationLevel = user.getAuthorizationLevel();
		locationPos = user.getLocationPos();
		username = user.getUsername();
	}

	public long getUserID() {
		return userID;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}

	public String getUsername() {
		return username;
	}

	public long getLocationPos() {
		return locationPos;
	}
}
