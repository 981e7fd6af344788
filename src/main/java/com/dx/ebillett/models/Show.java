/*
 * Maps a joined row holding the ixshow fields and the sale counts of ixshow_sale.
 * updateSolgtAntall and updateReservertAntall add a signed amount both in the database and in the
 * loaded count, so the object keeps up without a reload. isChanged and update compare a freshly
 * loaded Show with this one and copy its values in. Equality and hash use showID only.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A show (forestilling): a row of ixshow joined with its sale figures in ixshow_sale.
public class Show extends DataObject {

	private long showID;
	private long partnerID;
	private long arrnr;
	private String tittel;
	private String heading;
	private String sal;
	private long salID;
	private Date dato;
	private Date kl;
	private Date ferdigDato;
	private Date ferdigKl;
	private boolean registrering;
	private long categoryID;
	private String billettInfo;
	private int totalt;
	private int solgt;
	private int reservert;
	private boolean reservations;
	private int maxReservations;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		showID = result.getLong("frs_id");
		partnerID = result.getLong("p_id");
		arrnr = result.getLong("arr_nr");
		tittel = result.getString("tittel");
		heading = result.getString("heading");
		sal = result.getString("sal");
		salID = result.getLong("salversjon_id");
		dato = result.getDate("dato");
		kl = result.getTime("kl");
		ferdigDato = result.getDate("ferdig_dato");
		ferdigKl = result.getTime("ferdig_kl");
		registrering = result.getBoolean("registrering");
		categoryID = result.getLong("person_kategori_id");
		billettInfo = result.getString("info_bsalg");
		totalt = result.getInt("totalt_antall");
		solgt = result.getInt("solgt_antall");
		reservert = result.getInt("reservert_antall");
		reservations = result.getBoolean("reservasjoner");
		maxReservations = result.getInt("max_reservasjoner");
	}

	public void updateSolgtAntall(int antall) throws DatabaseException {
		// The update adds to the stored count instead of overwriting it. The local field changes
		// only after execute returns without throwing; a negative antall gives tickets back.
		Database.execute("update ixshow_sale set solgt_antall = solgt_antall + ? where ixshow_id = ?", antall, showID);
		solgt += antall;
	}

	public void updateReservertAntall(int antall) throws DatabaseException {
		// The same relative update as for sold tickets, applied to the reserved count.
		Database.execute("update ixshow_sale set reservert_antall = reservert_antall + ? where ixshow_id = ?", antall, showID);
		reservert += antall;
	}

	public long getShowID() {
		return showID;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public long getArrnr() {
		return arrnr;
	}

	// Shows from the DX web shop carry its event number (arr_nr); their tickets are found through ebreceipt.
	public boolean isDxCustomer() {
		return arrnr > 0;
	}

	public String getTittel() {
		return tittel;
	}

	public String getHeading() {
		return heading;
	}

	public String getSal() {
		return sal;
	}

	public long getSalID() {
		return salID;
	}

	public Date getDato() {
		return dato;
	}

	public Date getTidspunkt() {
		return kl;
	}

	public Date getStartDateTime() {
		// The start moment, built by Util.merge from the separately stored date and time columns.
		return Util.merge(dato, kl);
	}

	public Date getSlutt() {
		return ferdigKl;
	}

	public Date getFinishedDate() {
		return ferdigDato;
	}

	public boolean hasRegistration() {
		return registrering;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public String getBillettInfo() {
		return billettInfo;
	}

	public int getTotalt() {
		return totalt;
	}

	public int getSolgt() {
		return solgt;
	}

	public int getReservert() {
		return reservert;
	}

	public int getLedig() {
		// Free tickets are total minus sold minus reserved, for example 100 - 60 - 15 = 25. The
		// result goes negative when the show is oversold.
		return totalt - solgt - reservert;
	}

	public boolean isOversold() {
		// True when sold plus reserved exceed the total, for example 80 + 25 > 100. A full house
		// of exactly 100 is not oversold.
		return solgt + reservert > totalt;
	}

	public boolean isReservations() {
		return reservations;
	}

	public int getMaxReservations() {
		return maxReservations;
	}

	@Override
	public boolean isChanged(DataObject object) {
		Show s = (Show) object;
		// String.valueOf turns null into the text "null", so two null titles or dates compare
		// equal without a NullPointerException. heading, billettInfo, the end date and time and
		// the reservation settings are not compared, so a change in those alone reports no change.
		return solgt != s.solgt || reservert != s.reservert || totalt != s.totalt || !String.valueOf(tittel).equals(String.valueOf(s.tittel))
				|| !String.valueOf(dato).equals(String.valueOf(s.dato)) || !String.valueOf(kl).equals(String.valueOf(s.kl));
	}

	@Override
	public void update(DataObject object) {
		// Copies the display and count fields only. showID, partnerID, arrnr, the hall, salID,
		// registrering and categoryID keep this object's values.
		Show s = (Show) object;
		tittel = s.tittel;
		heading = s.heading;
		dato = s.dato;
		kl = s.kl;
		ferdigDato = s.ferdigDato;
		ferdigKl = s.ferdigKl;
		billettInfo = s.billettInfo;
		totalt = s.totalt;
		solgt = s.solgt;
		reservert = s.reservert;
		reservations = s.reservations;
		maxReservations = s.maxReservations;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Show && ((Show) o).showID == showID;
	}

	@Override
	public int hashCode() {
		return (int) (showID ^ (showID >>> 32));
	}

	@Override
	public String toString() {
		return tittel;
	}
}
