/*
 * A printable ticket for a seat held back unsold, filled from one result-set row by loadData and
 * rendered as fixed-width printer text by getPrintString. It carries no sale: price and partner
 * are zero, the ticket id is -1, and the two advert lines are cut from the show's info text.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.ebillett.printer.Printable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// A ticket for a seat that is held back unsold (printed from the basket with "Skriv ut usolgte").
public class NotSoldSeatPrintable extends DataObject implements Printable {

	private long showID;
	private String tittel;
	private String heading;
	private Date kl;
	private Date dato;
	private Date ferdigDato;
	private Date ferdigKl;
	private String sal;
	private String seksjon;
	private String info;
	private long seatID;
	private int number;
	private String gruppe;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// The loading query must supply every column read here; the seat id comes from "id", and
		// hall, section and group from the aliases salnavn, seksjonnavn and gruppenavn.
		showID = result.getLong("frs_id");
		tittel = result.getString("tittel");
		heading = result.getString("heading");
		kl = result.getTime("kl");
		dato = result.getDate("dato");
		ferdigDato = result.getDate("ferdig_dato");
		ferdigKl = result.getTime("ferdig_kl");
		sal = result.getString("salnavn");
		seksjon = result.getString("seksjonnavn");
		info = result.getString("info_bsalg");
		seatID = result.getLong("id");
		number = result.getInt("number");
		gruppe = result.getString("gruppenavn");
	}

	private static String pad(String s, int width) {
		// Upper-cases, then pads or cuts to exactly width characters, e.g. pad("Sal 1", 7) gives
		// "SAL 1  "; null prints as blanks.
		return String.format("%-" + width + "." + width + "s", s == null ? "" : s.toUpperCase());
	}

	public String getPrintString() {
		// Every field is padded to a fixed width so each lands at a fixed position; the leading
		// lines are sent unchanged before the fields.
		return "\nFR\"B1\"\n?\n" + pad(heading, 23) + pad("USOLGT", 7) + pad(sal, 12) + pad(tittel, 30) + pad("KL." + TextUtil.formatTime(kl), 8)
				+ pad("", 13) + pad(seksjon, 15) + pad("FERDIG CA." + TextUtil.formatTime(ferdigKl), 20)
				+ pad(TextUtil.getDateStringForPeriode(getStart(), getFinishedDateTime()), 20) + pad(gruppe, 8) + "\n" + "SETE " + number + " \n"
				+ pad(getReklame1(), 40) + pad(getReklame2(), 40) + "\n";
	}

	public String getHeading() {
		return heading;
	}

	public String getKategori() {
		return "Usolgt";
	}

	public String getShow() {
		return tittel;
	}

	public long getBillettID() {
		return -1;
	}

	public long getSeatID() {
		return seatID;
	}

	public long getPartnerID() {
		return 0;
	}

	public long getShowID() {
		return showID;
	}

	public float getPrice() {
		return 0;
	}

	public String getSal() {
		return sal;
	}

	public boolean isSeatTicket() {
		return true;
	}

	public Date getStart() {
		// Joins the show date with its start time; getPrintString passes this and
		// getFinishedDateTime to the period text.
		return Util.merge(dato, kl);
	}

	public Date getFinishedDateTime() {
		return Util.merge(ferdigDato, ferdigKl);
	}

	public Date getDato() {
		return dato;
	}

	public Date getSolgt() {
		return null;
	}

	public String getReklame1() {
		// The first 40 characters of info fill the 40-wide field of the print string, e.g. a
		// 55-character info gives 40 here and the last 15 from getReklame2.
		return info == null ? "" : info.substring(0, Math.min(40, info.length()));
	}

	public String getReklame2() {
		// Empty when info fits the first line; anything past 80 characters is cut off by pad in
		// the print string.
		return info == null || info.length() <= 40 ? "" : info.substring(40);
	}

	public String getName() {
		return null;
	}

	public boolean hasRegistration() {
		return false;
	}

	public String getRow() {
		// The seat group name serves as the row, paired with the seat number from getSeat.
		return gruppe;
	}

	public String getSeat() {
		return String.valueOf(number);
	}

	public String getSoldBy() {
		return null;
	}
}
