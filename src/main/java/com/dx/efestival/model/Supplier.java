/*
 * Maps one database row (id, navn) to a read-only object that compares and hashes by id alone and
 * shows its name wherever it is displayed as text.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A supplier of the partner (leverandor); tickets can be booked to one.
public class Supplier extends DataObject {

	private long id;
	private String navn;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		navn = result.getString("navn");
	}

	public long getId() {
		return id;
	}

	public String getNavn() {
		return navn;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Supplier && ((Supplier) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the upper 32 bits of the id into the lower ones, so ids that differ only above bit
		// 31 still spread; id 5 gives 5.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return navn;
	}
}
