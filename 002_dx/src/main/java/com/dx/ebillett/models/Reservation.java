package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A reservation of tickets in someone's name (reservasjon); its tickets are reservasjon_detaljer rows.
public class Reservation extends DataObject {

	private long id;
	private long resNr;
	private String navn;
	private Date utloper;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		resNr = result.getLong("res_nr");
		navn = result.getString("navn");
		utloper = result.getTimestamp("utloper");
	}

	public long getId() {
		return id;
	}

	public long getResNr() {
		return resNr;
	}

	public String getNavn() {
		return navn;
	}

	public Date getUtloper() {
		return utloper;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Reservation && ((Reservation) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return resNr + " " + navn;
	}
}
