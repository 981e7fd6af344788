/*
 * Read-only mapping of a Seksjon row: its id, the hall version it belongs to and its description.
 * Equality and hash use the id, and toString gives the description.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A section of a hall version: a row of Seksjon.
public class Section extends DataObject {

	private long id;
	private long salVersionID;
	private String description;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		// Links the section to a SalVersjon id.
		salVersionID = result.getLong("sal_versjon_id");
		description = result.getString("description");
	}

	public long getId() {
		return id;
	}

	public long getSalVersionID() {
		return salVersionID;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Section && ((Section) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return description;
	}
}
