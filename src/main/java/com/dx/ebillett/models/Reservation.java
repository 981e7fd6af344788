package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A reservation of tickets in someone's name (reservasjon); its tickets are reservasjon_detaljer rows.
// It expires (utloper) the number of days the partner's setup value reservasjon_dager gives (default 3) after it is made.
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

	// args: partner id, name, phone. The reservation number is the row's id.
	@Override
	public void create(Object... args) throws DatabaseException {
		navn = (String) args[1];
		// A setup value that is not a whole number makes parseInt throw before anything is
		// inserted.
		int days = Integer.parseInt(Setup.getInstance().getValue("reservasjon_dager", "3"));
		// The database works out the expiry. With the default of 3, a reservation made at 14:00 on
		// a Monday expires at 14:00 on Thursday.
		id = Database.execute("insert into reservasjon (partner_id, navn, telefon, utloper) values (?, ?, ?, now() + interval ? day)", args[0], navn, args[2], days);
		resNr = id;
		// res_nr is not part of the insert, so the row is written again to set it to the new id.
		Database.execute("update reservasjon set res_nr = ? where id = ?", resNr, id);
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
