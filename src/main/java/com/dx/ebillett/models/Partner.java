/*
 * One ixpartner row read by loadData. The description and the string form are both the name, and
 * canUseEfestival reports the efestival column. Equality and hash use only partnerID, so two loads
 * of the same partner compare equal.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// The partner (organiser) that owns the shows: a row of ixpartner.
public class Partner extends DataObject {

	private long partnerID;
	private String navn;
	private String epost;
	private String passord;
	private boolean efestival;

	public Partner() {
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		partnerID = result.getLong("partner_id");
		navn = result.getString("navn");
		epost = result.getString("epost");
		passord = result.getString("passord");
		efestival = result.getBoolean("efestival");
	}

	public long getPartnerID() {
		return partnerID;
	}

	public String getPartnerDescription() {
		return navn;
	}

	public String getEpost() {
		return epost;
	}

	public String getPassord() {
		return passord;
	}

	public boolean canUseEfestival() {
		return efestival;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Partner && ((Partner) o).partnerID == partnerID;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, so partnerID 7 gives 7.
		return (int) (partnerID ^ (partnerID >>> 32));
	}

	@Override
	public String toString() {
		return navn;
	}
}
