/*
 * Holds one row of the ordre table, read by loadData: its id, name and start and end dates. Two
 * orders are equal when their ids match, and the other fields play no part in equality or hashing.
 */
package com.dx.ebillett.backend.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// An order (ordre): a project of the partner, e.g. a festival, with its period.
public class Ordre extends DataObject {

	private long ordreID;
	private String navn;
	private Date from;
	private Date to;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		ordreID = result.getLong("id");
		navn = result.getString("navn");
		from = result.getDate("fra_dato");
		to = result.getDate("til_dato");
	}

	public long getOrdreID() {
		return ordreID;
	}

	public String getNavn() {
		return navn;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	@Override
	public boolean equals(Object o) {
		// Equality rests on the id alone, so two objects loaded separately for the same row are
		// equal.
		return o instanceof Ordre && ((Ordre) o).ordreID == ordreID;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, in step with equals: for id 0x100000002 the shifted
		// part is 1, the XOR is 0x100000003, and the int cast keeps 3.
		return (int) (ordreID ^ (ordreID >>> 32));
	}

	@Override
	public String toString() {
		return ordreID + " " + navn;
	}
}
