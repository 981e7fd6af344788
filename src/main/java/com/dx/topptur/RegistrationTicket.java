package com.dx.topptur;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A season registration: the participant and the ticket that holds the registration.
public class RegistrationTicket extends DataObject {
	long personID;
	String fornavn;
	String etternavn;
	String adresse1;
	String adresse2;
	String postnr;
	Date fodselsdato;
	Date dato;
	long ixshowTicketID;
	long ticketID;
	boolean used;

	/**
	 * Column labels must match the loading query, and personID comes from the "id" column. JDBC
	 * gives 0 for a NULL id column and false for a NULL used column.
	 */
	protected void loadData(ResultSet result) throws SQLException {
		personID = result.getLong("id");
		fornavn = result.getString("fornavn");
		etternavn = result.getString("etternavn");
		adresse1 = result.getString("adresse1");
		adresse2 = result.getString("adresse2");
		postnr = result.getString("postnr");
		fodselsdato = result.getDate("fodselsdato");
		dato = result.getDate("dato");
		ixshowTicketID = result.getLong("ixshow_ticket_id");
		ticketID = result.getLong("ticket_id");
		used = result.getBoolean("used");
	}

	public String getName() {
		return fornavn + " " + etternavn;
	}
}
