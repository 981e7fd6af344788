/*
 * Read-only mapping of a Sete row, holding the seat's section, group, number, optional description
 * and x/y position. Equality and hash use only the id, and toString builds its label through
 * getSeatDescription.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A seat in a hall section: a row of Sete. x/y place it in the section's seat map.
public class Seat extends DataObject {

	private long id;
	private long sectionID;
	private long groupID;
	private int number;
	private String description;
	private int x;
	private int y;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		sectionID = result.getLong("seksjon_id");
		groupID = result.getLong("group_id");
		number = result.getInt("number");
		description = result.getString("description");
		x = result.getInt("x");
		y = result.getInt("y");
	}

	public long getId() {
		return id;
	}

	public long getSectionID() {
		return sectionID;
	}

	public long getGroupID() {
		return groupID;
	}

	public int getNumber() {
		return number;
	}

	public String getDescription() {
		return description;
	}

	// "Sete 12", or the seat's own description with its number
	public String getSeatDescription() {
		// A null or empty description falls back to the word Sete. Seat 12 without a description
		// reads "Sete 12", and one described as "Balkong" reads "Balkong 12".
		String d = description == null || description.length() == 0 ? "Sete" : description;
		return d + " " + number;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Seat && ((Seat) o).id == id;
	}

	@Override
	public int hashCode() {
		// Xor of the high and low halves of the id, so equal ids give equal hashes.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return getSeatDescription();
	}
}
