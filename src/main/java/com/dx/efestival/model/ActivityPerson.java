/*
 * Maps an aktivitet_person row joined to the person's name into an immutable value object.
 * Equality and hash code go by the row id alone. DEFAULT_SQL binds a single parameter, the partner
 * id, and filters through the activity's partner_id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A person taking part in an activity (aktivitet_person), from/to when. DEFAULT_SQL takes the partner id; callers add
// conditions on akt (aktivitet) and per (person).
public class ActivityPerson extends DataObject {

	/**
	 * Conditions a caller appends must use the ap, akt and per aliases and bind their own values
	 * after the partner id.
	 */
	public static final String DEFAULT_SQL = "select ap.*, per.fornavn, per.etternavn from aktivitet_person ap, aktivitet akt, person per "
			+ "where ap.aktivitet_id = akt.id and ap.person_id = per.id and akt.partner_id = ?";

	private long id;
	private long activityID;
	private long personID;
	private String name;
	private Date startDateTime;
	private Date endDateTime;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		activityID = result.getLong("aktivitet_id");
		personID = result.getLong("person_id");
		// The first and last names are joined with one space from the per columns selected by
		// DEFAULT_SQL.
		name = result.getString("fornavn") + " " + result.getString("etternavn");
		// Read as timestamps, so the time of day is kept.
		startDateTime = result.getTimestamp("tid_fra");
		endDateTime = result.getTimestamp("tid_til");
	}

	public long getActivityID() {
		return activityID;
	}

	public long getPersonID() {
		return personID;
	}

	public String getName() {
		return name;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ActivityPerson && ((ActivityPerson) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, as Long.hashCode does; for example, id 5 gives 5.
		return (int) (id ^ (id >>> 32));
	}
}
