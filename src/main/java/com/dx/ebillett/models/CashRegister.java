/*
 * Holds one register row read by loadData. Two objects are equal when their ids match, whatever
 * their number or name; the name is the text used when the object becomes a string.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A cash register (kasse) of the partner; tickets record the register they were sold at.
public class CashRegister extends DataObject {

	private long id;
	private long number;
	private String name;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		number = result.getLong("kasse_nr");
		name = result.getString("navn");
	}

	public long getId() {
		return id;
	}

	public long getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CashRegister && ((CashRegister) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, so id 5 gives 5; kept in step with equals.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return name;
	}
}
