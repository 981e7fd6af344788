package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// An activity of a project or show (aktivitet), e.g. a tour on a registration show.
public class Activity extends DataObject {

	protected Long id;
	protected String navn;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// JDBC getLong gives 0 for SQL NULL, so id is never null after a load.
		id = result.getLong("id");
		navn = result.getString("navn");
	}

	public Long getId() {
		return id;
	}

	public String getNavn() {
		return navn;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only to the same concrete class with the same id, so a TransportActivity never
		// equals a plain Activity. The other object's id must be set.
		return o != null && o.getClass() == getClass() && ((Activity) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return navn;
	}
}
