/*
 * Read-only mapping of a salversjon row: loadData copies the id, the hall id and the beskrivelse
 * text, and only getters follow. Instances compare by id, and toString returns the description, so
 * lists that render with toString show it.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A version of a hall's seat plan: a row of salversjon.
public class SalVersjon extends DataObject {

	private long id;
	private long salID;
	private String name;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		salID = result.getLong("sal_id");
		name = result.getString("beskrivelse");
	}

	public long getId() {
		return id;
	}

	public long getSalID() {
		return salID;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SalVersjon && ((SalVersjon) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// Null when beskrivelse is NULL in the row.
		return name;
	}
}
