/*
 * One customer row, read by loadData or written by create. Equality and hash use only id, and the
 * name is the text shown when the object becomes a string.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

// A credit customer of the partner: a row of kunde.
public class Kunde extends DataObject {

	private long id;
	private String navn;
	private String email;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		navn = result.getString("navn");
		email = result.getString("epost");
	}

	// args: partner id, name, e-mail, phone
	@Override
	public void create(Object... args) throws DatabaseException {
		// The phone in args[3] goes only to the database and is not kept on the object. The id is
		// whatever Database.execute returns for the insert.
		navn = (String) args[1];
		email = (String) args[2];
		id = Database.execute("insert into kunde (partner_id, navn, epost, telefon) values (?, ?, ?, ?)", args[0], navn, email, args[3]);
	}

	public long getId() {
		return id;
	}

	public String getNavn() {
		return navn;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Kunde && ((Kunde) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return navn;
	}
}
