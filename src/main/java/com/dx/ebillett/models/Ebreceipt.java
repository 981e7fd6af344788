/*
 * One receipt row read by loadData, with getters over its columns. createRefundEntry books a
 * refund as a new row instead of changing this one. Equality and hash use only id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A web-shop purchase receipt: a row of ebreceipt. t_status 23 is a completed purchase.
public class Ebreceipt extends DataObject {

	/**
	 * t_status values: STATUS_OK marks a completed purchase, and STATUS_REFUND marks the rows
	 * written by createRefundEntry.
	 */
	public static final long STATUS_OK = 23;
	public static final long STATUS_REFUND = 24;

	private long id;
	private long partnerID;
	private long showID;
	private long arrnr;
	private String show;
	private Date dato;
	private Date ftidspunkt;
	private int antall;
	private double totam;
	private String cc;
	private String mailAddr;
	private String mobileNumber;
	private String sessionID;
	private long status;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		partnerID = result.getLong("partner_id");
		showID = result.getLong("frs_id");
		arrnr = result.getLong("arr_nr");
		show = result.getString("forestilling");
		dato = result.getTimestamp("dato");
		// Only the time-of-day part of the show start is read into this field.
		ftidspunkt = result.getTime("ftidspunkt");
		antall = result.getInt("antall");
		totam = result.getDouble("totam");
		cc = result.getString("c_no");
		mailAddr = result.getString("mailadr");
		mobileNumber = result.getString("mobil");
		sessionID = result.getString("ssid");
		status = result.getLong("t_status");
	}

	// Books a refund of antall tickets and amount kroner against this receipt, done by the given user.
	public void createRefundEntry(int antall, float amount, long mappingAgentId) throws DatabaseException {
		// Copies the show, contact and session fields from this receipt and stamps the current
		// time. It negates the count and amount, sets STATUS_REFUND and points ref_id at this
		// receipt's id. Refunding 2 tickets for 300 writes antall -2 and totam -300.0, so summing
		// a show's rows nets the refund out.
		Database.execute("insert into ebreceipt (partner_id, frs_id, arr_nr, forestilling, dato, ftidspunkt, antall, totam, c_no, mailadr, mobil, ssid, t_status, ref_id, user_id) "
				+ "values (?, ?, ?, ?, now(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", partnerID, showID, arrnr, show, ftidspunkt, -antall, -amount, cc, mailAddr,
				mobileNumber, sessionID, STATUS_REFUND, id, mappingAgentId);
	}

	public long getId() {
		return id;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public long getShowID() {
		return showID;
	}

	public String getShow() {
		return show;
	}

	public Date getDato() {
		return dato;
	}

	public Date getTidspunkt() {
		return dato;
	}

	// When the show starts
	public Date getFtidspunkt() {
		return ftidspunkt;
	}

	public int getAntall() {
		return antall;
	}

	public double getTotam() {
		return totam;
	}

	public String getCc() {
		return cc;
	}

	public String getMailAddr() {
		return mailAddr;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getSessionID() {
		return sessionID;
	}

	public long getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ebreceipt && ((Ebreceipt) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
