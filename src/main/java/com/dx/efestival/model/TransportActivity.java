/*
 * Holds one transport job row of the aktivitet table and keeps it in step with the database.
 * loadData fills the fields from a query row after the superclass reads its own columns. create
 * inserts an empty row for the current partner and selected order, and save and delete then write
 * back by id. isChanged and update let a caller compare another copy, such as a freshly loaded
 * one, with this object and take over its values. The navn and id fields used here are inherited.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A transport job of the open project: an aktivitet of type 'transport'.
public class TransportActivity extends Activity {

	private String description;
	private Date tidFra;
	private Date tidTil;
	private boolean fulfilled;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// The superclass reads its columns first; the extra columns below come from the same row.
		super.loadData(result);
		description = result.getString("beskrivelse");
		tidFra = result.getTimestamp("tid_fra");
		tidTil = result.getTimestamp("tid_til");
		fulfilled = result.getBoolean("utfort");
	}

	// A new transport job in the open project
	@Override
	public void create(Object... args) throws DatabaseException {
		navn = "";
		// The new row starts with an empty name and utfort 0; the value Database.execute returns
		// is kept as the id that save and delete use later.
		id = Database.execute("insert into aktivitet (partner_id, ordre_id, type, navn, utfort) values (?, ?, 'transport', '', 0)",
				Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update aktivitet set navn = ?, beskrivelse = ?, tid_fra = ?, tid_til = ?, utfort = ? where id = ?", navn, description, tidFra, tidTil,
				fulfilled, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from aktivitet where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		TransportActivity a = (TransportActivity) object;
		// Each field is compared through String.valueOf, so two null values count as equal instead
		// of throwing; dates are compared by their text form.
		return fulfilled != a.fulfilled || !String.valueOf(navn).equals(String.valueOf(a.navn)) || !String.valueOf(description).equals(String.valueOf(a.description))
				|| !String.valueOf(tidFra).equals(String.valueOf(a.tidFra)) || !String.valueOf(tidTil).equals(String.valueOf(a.tidTil));
	}

	@Override
	public void update(DataObject object) {
		TransportActivity a = (TransportActivity) object;
		navn = a.navn;
		description = a.description;
		tidFra = a.tidFra;
		tidTil = a.tidTil;
		fulfilled = a.fulfilled;
	}

	public void setNavn(String navn) {
		this.navn = navn;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getTidFra() {
		return tidFra;
	}

	public void setTidFra(Date tidFra) {
		this.tidFra = tidFra;
	}

	public Date getTidTil() {
		return tidTil;
	}

	public void setTidTil(Date tidTil) {
		this.tidTil = tidTil;
	}

	public boolean isFulfilled() {
		return fulfilled;
	}

	public void setFulfilled(boolean fulfilled) {
		this.fulfilled = fulfilled;
	}
}
