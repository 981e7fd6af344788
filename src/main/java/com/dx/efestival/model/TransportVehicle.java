/*
 * Holds one vehicle row of the transportmiddel table. create inserts an empty-named row for the
 * logged-in partner and keeps the returned id; loadData, save and delete then work on that id.
 * isChanged and update compare and copy all editable columns between this object and another copy,
 * such as a freshly loaded one. Equality and hashing go by id, and the text shown for the vehicle
 * is its name.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

// A vehicle of the partner (transportmiddel), with its usual driver (a person id; null or 0: none).
public class TransportVehicle extends DataObject {

	private long id;
	private String navn;
	private String registration;
	private String type;
	private int size;
	private String description;
	/**
	 * Held as a Long so a missing driver can be null; a loaded SQL NULL stays null, and save
	 * writes it back as null.
	 */
	private Long driverID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		navn = result.getString("navn");
		registration = result.getString("registrering");
		type = result.getString("type");
		size = result.getInt("storrelse");
		description = result.getString("beskrivelse");
		// getLong alone would turn SQL NULL into 0, so the column is checked with getObject first
		// to keep null apart from a stored 0.
		driverID = result.getObject("sjafor_id") == null ? null : result.getLong("sjafor_id");
	}

	// A new, empty vehicle of the logged-in partner
	@Override
	public void create(Object... args) throws DatabaseException {
		navn = "";
		id = Database.execute("insert into transportmiddel (partner_id, navn) values (?, '')", Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update transportmiddel set navn = ?, registrering = ?, type = ?, storrelse = ?, beskrivelse = ?, sjafor_id = ? where id = ?", navn,
				registration, type, size, description, driverID, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from transportmiddel where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		TransportVehicle v = (TransportVehicle) object;
		// All fields are joined into one string per object and the two strings compared; null
		// fields become the text "null", so two nulls match. For example navn "Van", registration
		// "AB1", type "bus", size 9, no description and driver 3 give "VanAB1bus9null3".
		return !(navn + registration + type + size + description + driverID).equals(v.navn + v.registration + v.type + v.size + v.description + v.driverID);
	}

	@Override
	public void update(DataObject object) {
		TransportVehicle v = (TransportVehicle) object;
		navn = v.navn;
		registration = v.registration;
		type = v.type;
		size = v.size;
		description = v.description;
		driverID = v.driverID;
	}

	public long getId() {
		return id;
	}

	public String getNavn() {
		return navn;
	}

	public void setNavn(String navn) {
		this.navn = navn;
	}

	public String getRegistration() {
		return registration;
	}

	public void setRegistration(String registration) {
		this.registration = registration;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getDriverID() {
		return driverID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TransportVehicle && ((TransportVehicle) o).id == id;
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
