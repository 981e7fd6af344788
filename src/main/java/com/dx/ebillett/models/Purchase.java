package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

// A purchase (one basket paid in one go): a row of purchase; its lines are purchase_item rows.
public class Purchase extends DataObject {

	private long id;
	private long partnerID;

	Purchase() {
	}

	/**
	 * This purchase knows only its id, as when SaleTransaction loads it. partnerID stays 0.
	 */
	Purchase(long id) {
		this.id = id;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		partnerID = result.getLong("partner_id");
	}

	// args: partner id
	@Override
	public void create(Object... args) throws DatabaseException {
		partnerID = ((Number) args[0]).longValue();
		// The database clock sets created.
		id = Database.execute("insert into purchase (partner_id, created) values (?, now())", partnerID);
	}

	public long getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Purchase && ((Purchase) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
