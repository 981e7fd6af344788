/*
 * A person row of the logged-in partner. loadData reads every column this class keeps, and create
 * inserts an empty active row and keeps the id it gets back. save writes the editable columns back
 * by that id. Equality and hash code go by the id, and toString gives the display name used in
 * combo boxes.
 */
package com.dx.efestival.model;

import com.dx.db.Database;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A person of the partner's register (person): participants, drivers, crew.
public class Person extends DataObject {

	private long id;
	private long categoryID;
	private String firstName;
	private String lastName;
	private String addr1;
	private String postalCode;
	private Date birth;
	private String email;
	private String mobilePhone;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		categoryID = result.getLong("kategori_id");
		firstName = result.getString("fornavn");
		lastName = result.getString("etternavn");
		addr1 = result.getString("adresse1");
		postalCode = result.getString("postnr");
		// fodselsdato is read as a date only, without a time part.
		birth = result.getDate("fodselsdato");
		email = result.getString("epost");
		mobilePhone = result.getString("mobil");
	}

	// A new, empty person of the logged-in partner
	@Override
	public void create(Object... args) throws DatabaseException {
		// The args are ignored. The row gets only partner_id and status, and id becomes the value
		// Database.execute returns.
		id = Database.execute("insert into person (partner_id, status) values (?, 'aktiv')", Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public void save() throws DatabaseException {
		// Writes every mapped column except partner_id. birth goes in as java.sql.Date, which
		// drops the time, and a null birth stays null.
		Database.execute("update person set kategori_id = ?, fornavn = ?, etternavn = ?, adresse1 = ?, postnr = ?, fodselsdato = ?, epost = ?, mobil = ? where id = ?",
				categoryID, firstName, lastName, addr1, postalCode, birth == null ? null : new java.sql.Date(birth.getTime()), email, mobilePhone, id);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		// For first "A" and last "B" this gives "A B", with only "A" it gives "A", with only "B"
		// it gives " B", and with neither it gives "".
		return (firstName == null ? "" : firstName) + (lastName == null ? "" : " " + lastName);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddr1() {
		return addr1;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public Date getBirth() {
		return birth;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the mobil column; there is no separate telephone field.
	 */
	public String getTelephone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Person && ((Person) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, so equal ids give equal hashes.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return getName();
	}
}
