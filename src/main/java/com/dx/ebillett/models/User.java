/*
 * Read-only mapping of an ixusers row with the user id, partner, username, authorization level and
 * location. Equality and hash use the user id, and toString gives the username.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A user of the sales programs: a row of ixusers. Level 1 is the highest right, 9 the lowest.
public class User extends DataObject {

	private long brukerID;
	private long partnerID;
	private String username;
	private int authorizationLevel;
	private long locationPos;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		brukerID = result.getLong("user_id");
		partnerID = result.getLong("p_id");
		username = result.getString("username");
		// niva is stored as the authorization level; a smaller number means a higher right, so
		// level 1 outranks level 9.
		authorizationLevel = result.getInt("niva");
		locationPos = result.getLong("location_pos");
	}

	public long getBrukerID() {
		return brukerID;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public String getUsername() {
		return username;
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}

	public long getLocationPos() {
		return locationPos;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && ((User) o).brukerID == brukerID;
	}

	@Override
	public int hashCode() {
		return (int) (brukerID ^ (brukerID >>> 32));
	}

	@Override
	public String toString() {
		return username;
	}
}
