/*
 * Read-only mapping of a Seatgroup row with its id, section and name. Equality and hash use the id
 * only, and toString gives the name for display.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A group of seats (usually a row) in a section: a row of Seatgroup.
public class SeatGroup extends DataObject {

	private long id;
	private long sectionID;
	private String name;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		sectionID = result.getLong("seksjon_id");
		name = result.getString("name");
	}

	public long getId() {
		return id;
	}

	public long getSectionID() {
		return sectionID;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SeatGroup && ((SeatGroup) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// Null when the name column is NULL.
		return name;
	}
}
