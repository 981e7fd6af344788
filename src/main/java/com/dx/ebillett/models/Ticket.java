/*
 * Read-only row of a ticket log query. loadData copies the sale, seat, seller, printing, usage and
 * annulment columns, and the getters expose them, turning a missing seat text, row or reservation
 * number into an empty string. isChanged and update compare and copy the fields that can change
 * after a sale (status, use, print count, annulment) from a freshly loaded row. Equality and hash
 * use id only.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A line of the ticket log: a sold ticket with seat, seller and annulment, as the ticket log queries select it.
public class Ticket extends DataObject {

	private long id;
	private long bid;
	private long seatID;
	private String sal;
	private String tittel;
	private String sete;
	private String sdesc;
	private String status;
	private String rad;
	private String user;
	private String annulledBy;
	private Date solgt;
	private Date dato;
	private Date kl;
	private String resNr;
	private long ebreceiptID;
	private int antall;
	private String kategori;
	private int timesPrinted;
	private double price;
	private String cc;
	private String epost;
	private boolean used;
	private Date usedDateTime;
	private Date annulledDateTime;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		bid = result.getLong("bid");
		// getObject is checked first because getLong returns 0 for SQL NULL. A ticket without a
		// seat gets -1, which stays distinct from a real seat id of 0.
		seatID = result.getObject("seat_id") == null ? -1 : result.getLong("seat_id");
		sal = result.getString("sal");
		tittel = result.getString("tittel");
		sete = result.getString("sete");
		sdesc = result.getString("sdesc");
		status = result.getString("status");
		rad = result.getString("gruppe");
		user = result.getString("user");
		annulledBy = result.getString("annulled_by");
		solgt = result.getTimestamp("solgt");
		dato = result.getDate("dato");
		kl = result.getTime("kl");
		resNr = result.getString("res_nr");
		ebreceiptID = result.getLong("ebreceiptid");
		antall = result.getInt("antall");
		kategori = result.getString("kategori");
		timesPrinted = result.getInt("times_printed");
		price = result.getDouble("price");
		cc = result.getString("cc");
		epost = result.getString("epost");
		used = result.getBoolean("used");
		usedDateTime = result.getTimestamp("used_date_time");
		annulledDateTime = result.getTimestamp("annulled_date_time");
	}

	public long getID() {
		return id;
	}

	public long getBID() {
		return bid;
	}

	public long getSeatID() {
		return seatID;
	}

	public String getSal() {
		return sal;
	}

	public String getTittel() {
		return tittel;
	}

	public String getSete() {
		// An empty string instead of null, so callers can print the result directly.
		return sete == null ? "" : sete;
	}

	public String getSeatDescription() {
		return sdesc;
	}

	public String getStatus() {
		return status;
	}

	public boolean isAnnulled() {
		// Status "A" marks an annulled ticket. A null or any other status counts as not annulled.
		return "A".equals(status);
	}

	public String getRad() {
		return rad == null ? "" : rad;
	}

	public String getUser() {
		return user;
	}

	public String getAnnulledBy() {
		return annulledBy;
	}

	public Date getSolgt() {
		return solgt;
	}

	public Date getDato() {
		return dato;
	}

	public Date getKl() {
		return kl;
	}

	public String getResNr() {
		return resNr == null ? "" : resNr;
	}

	public long getEbreceiptID() {
		return ebreceiptID;
	}

	public int getAntall() {
		return antall;
	}

	public String getKategori() {
		return kategori;
	}

	public int getTimesPrinted() {
		return timesPrinted;
	}

	public double getPrice() {
		return price;
	}

	public String getCc() {
		return cc;
	}

	public String getEpost() {
		return epost;
	}

	public boolean isUsed() {
		return used;
	}

	public Date getUsedDateTime() {
		return usedDateTime;
	}

	public Date getAnnuledDateTime() {
		return annulledDateTime;
	}

	@Override
	public boolean isChanged(DataObject object) {
		Ticket t = (Ticket) object;
		// String.valueOf makes null statuses and dates compare as equal text. usedDateTime and
		// annulledBy are copied by update but not compared, so a change in them alone is not
		// reported.
		return used != t.used || timesPrinted != t.timesPrinted || !String.valueOf(status).equals(String.valueOf(t.status))
				|| !String.valueOf(annulledDateTime).equals(String.valueOf(t.annulledDateTime));
	}

	@Override
	public void update(DataObject object) {
		Ticket t = (Ticket) object;
		// Only fields that change after a sale are copied; identity, seat, show and price fields
		// keep this object's values.
		status = t.status;
		used = t.used;
		usedDateTime = t.usedDateTime;
		timesPrinted = t.timesPrinted;
		annulledBy = t.annulledBy;
		annulledDateTime = t.annulledDateTime;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ticket && ((Ticket) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
