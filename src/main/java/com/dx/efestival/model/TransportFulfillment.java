/*
 * Records which vehicle and driver carry out one transport job as a row of
 * transport_transportmiddel_sjafor. An object is built either from an activity, vehicle and
 * person, with a missing vehicle or person stored as 0, or from a query row that also carries the
 * vehicle and driver names. create inserts the row and keeps the returned id. save changes only
 * the vehicle and person, so the job a row belongs to stays fixed once created. isChanged looks at
 * the two ids only, while update also copies the display names.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

// Which vehicle and driver carry out a transport job (transport_transportmiddel_sjafor); driver 0: not yet chosen.
// Loaded with the vehicle's name as bil and the driver's name as sjafor.
public class TransportFulfillment extends DataObject {

	private long id;
	private long activityID;
	private long vehicleID;
	private long personID;
	private String vehicleName;
	private String driverName;

	TransportFulfillment() {
	}

	public TransportFulfillment(TransportActivity activity, TransportVehicle vehicle, Person person) {
		activityID = activity.getId();
		// A null vehicle is stored as 0, the same value setPerson uses for no driver.
		vehicleID = vehicle == null ? 0 : vehicle.getId();
		personID = person == null ? 0 : person.getId();
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		activityID = result.getLong("aktivitet_id");
		vehicleID = result.getLong("transportmiddel_id");
		personID = result.getLong("person_id");
		vehicleName = result.getString("bil");
		driverName = result.getString("sjafor");
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		id = Database.execute("insert into transport_transportmiddel_sjafor (aktivitet_id, transportmiddel_id, person_id) values (?, ?, ?)", activityID, vehicleID,
				personID);
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update transport_transportmiddel_sjafor set transportmiddel_id = ?, person_id = ? where id = ?", vehicleID, personID, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from transport_transportmiddel_sjafor where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		TransportFulfillment f = (TransportFulfillment) object;
		// Only the vehicle and person ids count as a change; rows that differ only in vehicle or
		// driver name give false.
		return vehicleID != f.vehicleID || personID != f.personID;
	}

	@Override
	public void update(DataObject object) {
		TransportFulfillment f = (TransportFulfillment) object;
		vehicleID = f.vehicleID;
		personID = f.personID;
		vehicleName = f.vehicleName;
		driverName = f.driverName;
	}

	public void setPerson(Person person) {
		personID = person == null ? 0 : person.getId();
	}

	public long getActivityID() {
		return activityID;
	}

	public long getVehicleID() {
		return vehicleID;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public String getDriverName() {
		return driverName;
	}

	public long getPersonID() {
		return personID;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode use only the row id, so two rows with the same vehicle and driver
		// still differ when their ids differ.
		return o instanceof TransportFulfillment && ((TransportFulfillment) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
