package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// The profile part of the logged-in partner's ixpartner row.
public class PartnerProfile extends DataObject {

	private long partnerID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// Only partner_id is read from the row.
		partnerID = result.getLong("partner_id");
	}

	public long getPartnerID() {
		return partnerID;
	}
}
