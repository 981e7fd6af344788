/*
 * Represents one row of ixshow_tickets as a DataObject that can also be printed as a ticket.
 * Instances are filled in three ways: loadData reads them from a query built on SQL_PREFIX or
 * SQL_PREFIX_DX, the Show/Category constructors build a new sale, and the copy constructor builds
 * a negative reversal of an existing ticket. A new sale must go through create, which inserts the
 * row, takes the returned id as billettID and then assigns ticketID if none was set. save later
 * writes back only status, usage, print count and a few reference columns. getPrintString turns
 * the same fields into the line-by-line text sent to the printer, and picks one of two layouts by
 * whether the ticket has a seat.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

public class TicketVar extends DataObject implements Printable {

	/**
	 * Short time format, exposed only through getTidFormat; the print text formats times through
	 * TextUtil instead.
	 */
	private DateFormat tidFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

	/**
	 * Short date with medium time, used by formatDateTime.
	 */
	private DateFormat tidDatoFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	/**
	 * loadData reads columns 1 to 22 by position, so their order here matters; later columns are
	 * read by name. Tickets are inner-joined to partner, show and price, while seat, seat group,
	 * section, receipt and purchase item are left-joined, so tickets without them still come back
	 * with nulls. The string ends inside the where clause with a trailing space, so text appended
	 * to it continues the conditions. Column 12, info_bsalg, becomes the reklame text.
	 */
	public final static String SQL_PREFIX = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  " +
			"ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, " +
			"ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as "
			+ "edato, "
			+
			"ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
			"ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, " +
			"Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, " +
			"ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, " +
			"purchase_item.purchase_id " +
			"from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets " +
			"left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
			"left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id " +
			"where ixshow_tickets.p_id = ixpartner.partner_id " +
			"and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id ";

	/**
	 * Keeps the same first 22 positions as SQL_PREFIX, so loadData works with either. Here price
	 * comes from ixshow_prices rather than the ticket row, and info_bsalg is an empty literal.
	 * Prices are matched on stdprice_id, and ebreceipt is joined through the where clause, so
	 * tickets without a receipt are not returned.
	 */
	public final static String SQL_PREFIX_DX = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  "
			+ "ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, '' as info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, "
			+ "ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, "
			+
			"ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, "
			+ "ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.purchase_item_id, "
			+ "ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, "
			+ "Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, "
			+ "Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, purchase_item.purchase_id " +
			"from ixshow, ixshow_prices, ixpartner, (((ixshow_tickets " +
			"left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
			"left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id " +
			",ebreceipt where ixshow_tickets.p_id = ixpartner.partner_id " +
			"and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id " +
			"and ixshow_prices.arr_nr_dx = ebreceipt.arr_nr " +
			"and ixshow_prices.partner_id = ixshow_tickets.p_id " +
			"and ebreceipt.arr_nr = ixshow.arr_nr " +
			"and ebreceipt.id = ixshow_tickets.ebreceipt_id " +
			"and ixshow_tickets.p_id = ixshow.p_id ";

	private String sted;

	private String kategori;

	private String sal;

	private String show;

	private Date start;

	/**
	 * Database row id (ixshow_tickets.id), set by loadData or by the insert in create; it is the
	 * only field that equals and hashCode use.
	 */
	private long billettID;

	/**
	 * Section description; stays empty unless the hall has more than one section or the query's
	 * saldel is non-null.
	 */
	private String salDel = "";

	private Date ferdig;

	private Date dato;

	private Date solgt;

	private float price;

	private String reklame1;

	private String reklame2;

	/**
	 * Not assigned anywhere after initialisation in this class; printed only in the seatless
	 * layout.
	 */
	private String inngang = "";

	/**
	 * 1 for a new sale and -1 for a reversal. flipAntall negates it, and printCategory prefixes
	 * the category with it when it is above 1.
	 */
	private int antall;

	/**
	 * True when pay_way starts with 'C'; printed as an "e" marker.
	 */
	private boolean soldOnWeb;

	private String c_no;

	private String status;

	private boolean used;

	private int times_printed;

	private long partnerID;

	private long showID;

	private long priceID;

	private String heading;

	/**
	 * -1 means no seat. isSeatTicket tests seatID > 0, so the 0 that getLong returns for a NULL
	 * sete_id also counts as unseated.
	 */
	private long seatID = -1;

	private long user_id;

	/**
	 * Number printed on the ticket and returned by getBillettID. It is -1 until create generates
	 * it, and loadData falls back to billettID when the column is 0.
	 */
	private long ticketID = -1;

	/**
	 * For a reversal, the billettID of the ticket it cancels.
	 */
	private long refID;

	private String name;

	private String phone;

	private String email;

	/**
	 * Set by setUsed; it makes save also stamp used_date_time with the database clock. save does
	 * not reset it.
	 */
	private boolean saveUsedDateTime = false;

	private Date usedDateTime;

	private long stdPriceID;

	private long reservationDetailID;

	/**
	 * Boxed: null when no transaction was given, while loadData stores -1 for a NULL column.
	 * getTransactionID maps null to -1, so callers see -1 in both cases.
	 */
	private Long transactionID;

	/**
	 * -1 when no Kunde was given.
	 */
	private long kundeID = -1;

	private String row;

	private String seatDescription;

	private long seatNumber;

	private String mvaText;

	private int mvaAmount;

	private int mvaPercent;

	private Date expiration;

	private long ebreceiptID;

	private String pay_way;

	/**
	 * Written to kasse_nr by save; 0 unless setCashRegisterNumber was called. create takes the
	 * number from CashRegisterManager instead.
	 */
	private long cashRegister;

	private long personID;

	/**
	 * Boxed so that save writes NULL to used_by while it is unset.
	 */
	private Long usedBy;

	/**
	 * Boxed so that save writes NULL to leverandor_id while it is unset.
	 */
	private Long supplierID;

	private Date ferdigDato;

	private long purchaseItemID;
	private long purchaseID;

	/**
	 * Test ticket with a fixed billettID.
	 */
	public TicketVar() {
		this(9092001);
	}

	/**
	 * Builds a printable test ticket with every date set to the same moment, and fyllReklame
	 * splits the text into two lines. pay_way is not set here, so soldOnWeb comes out false.
	 */
	public TicketVar(long billettID) {
		Date now = new Date();
		heading = "Test";
		sted = "";
		kategori = "";
		sal = "";
		show = "Test Billett";
		start = now;
		this.billettID = billettID;
		ferdig = now;
		ferdigDato = now;
		dato = now;
		fyllReklame("Dette er en testbillett");
		price = 0;
		solgt = now;
		antall = 1;
		soldOnWeb = pay_way != null && pay_way.length() > 0 && pay_way.charAt(0) == 'C';
		c_no = "";
	}

	/**
	 * Minimal instance carrying only an id and a title; every other field keeps its default.
	 */
	public TicketVar(long billettID, String show) {
		this.billettID = billettID;
		this.show = show;
	}

	/**
	 * Annulled only when status is exactly "A"; null or any other code is not annulled.
	 */
	public boolean isAnnulled() {
		return status != null && status.equals("A");
	}

	/**
	 * Shorthand for a seatless sale with no participant, reservation, transaction or Kunde.
	 */
	public TicketVar(Show show, Category category, long userID) {
		this(show, category, userID, null, null, null, null, null, null);
	}

	public TicketVar(Show show, Category category, long userID, String name, String phone, String email,
			ReservationDetail detail, SaleTransaction transaction, Kunde kunde) {
		this(show, category, userID, null, name, phone, email, detail, transaction, kunde);
	}

	/**
	 * Builds the reversal row for an annulled ticket. price is negated and antall set to -1, so
	 * summing both rows gives zero, and refID points at the original's billettID. ticketID is
	 * copied, so the reversal carries the original's printed number, and create generates a new
	 * one only if the original had none. used, times_printed and status start fresh, and
	 * transactionID is set only when a transaction is given.
	 */
	public TicketVar(TicketVar annulled, long user_id, SaleTransaction transaction) {
		sted = annulled.sted;
		kategori = annulled.kategori;
		sal = annulled.sal;
		show = annulled.show;
		start = annulled.start;
		ferdig = annulled.ferdig;
		ferdigDato = annulled.ferdigDato;
		dato = annulled.dato;
		price = annulled.price * (-1);
		reklame1 = annulled.reklame1;
		reklame2 = annulled.reklame2;
		antall = -1;
		soldOnWeb = annulled.soldOnWeb;
		c_no = annulled.c_no;
		used = false;
		times_printed = 0;
		partnerID = annulled.partnerID;
		showID = annulled.showID;
		priceID = annulled.priceID;
		status = null;
		heading = annulled.heading;
		seatID = annulled.seatID;
		this.user_id = user_id;
		refID = annulled.billettID;
		ticketID = annulled.ticketID;
		name = annulled.name;
		phone = annulled.phone;
		email = annulled.email;
		stdPriceID = annulled.stdPriceID;
		reservationDetailID = annulled.reservationDetailID;
		if (transaction != null) {
			transactionID = transaction.getID();
		}
		kundeID = annulled.kundeID;
		seatNumber = annulled.seatNumber;
		row = annulled.row;
		seatDescription = annulled.seatDescription;
		ebreceiptID = annulled.ebreceiptID;
		this.pay_way = annulled.pay_way;
		personID = annulled.personID;
	}

	public TicketVar(Show show, Category category, long userID, Seat seat) {
		this(show, category, userID, seat, null, null, null, null, null, null);
	}

	/**
	 * Builds an unsaved sale. The show supplies texts, times and ids, and the category supplies
	 * price, price ids and mva fields. Optional participant, reservation, transaction, Kunde and
	 * seat fill the rest; each one passed as null leaves its field at the default.
	 */
	public TicketVar(Show show, Category category, long userID, Seat seat, String name, String phone, String email,
			ReservationDetail detail, SaleTransaction transaction, Kunde kunde) {
		this.name = name;
		this.phone = phone;
		this.email = email;
		sted = show.getHeading();
		kategori = category.getTekst();
		sal = show.getSal();
		this.show = show.getTittel();
		start = show.getStartDateTime();
		ferdig = show.getSlutt();
		ferdigDato = show.getFinishedDate();
		dato = show.getDato();
		price = category.getPrice();
		if (detail != null) {
			reservationDetailID = detail.getId();
		}
		reklame1 = show.getBillettInfo();
		// Text over 40 characters is split across the two 40-wide reklame lines. Shorter text
		// stays on line one, and null becomes two empty lines.
		if (reklame1 != null) {
			if (reklame1.length() > 40) {
				splitReklame();
			} else {
				reklame2 = "";
			}
		} else {
			reklame2 = "";
			reklame1 = "";
		}
		antall = 1;
		pay_way = null;
		soldOnWeb = false;
		c_no = null;
		used = false;
		times_printed = 0;
		partnerID = show.getPartnerID();
		showID = show.getShowID();
		priceID = category.getPriceID();
		status = null;
		heading = show.getHeading();
		// An empty heading falls back to sted, so the printed header is never blank because of a
		// missing show heading alone.
		if (heading == null || heading.length() == 0) {
			heading = sted;
		}
		this.user_id = userID;
		stdPriceID = category.getStandardPriceID();
		if (transaction != null) {
			transactionID = transaction.getID();
		}
		if (kunde != null) {
			kundeID = kunde.getId();
		}
		if (seat != null) {
			// The row text comes from the seat's group name and stays null if the seat has no
			// group.
			SeatGroup group = SectionInternalModel.getInstance().getGroup(seat);
			if (group != null) {
				row = group.getName();
			}
			String dscr = seat.getDescription();
			// Same "Sete" default that loadData uses for a missing description.
			if (dscr == null || dscr.length() == 0) dscr = "Sete";
			seatDescription = dscr;
			seatID = seat.getId();
			seatNumber = seat.getNumber();

			// The local sal shadows the field of the same name, and the field keeps the show's
			// hall text. The section is named on the ticket only when the hall version has more
			// than one section.
			SalVersjon sal = SectionInternalModel.getInstance().getSalVersjon(show.getSalID());
			if (SectionInternalModel.getInstance().getSections(sal).size() > 1) {
				Section section = SectionInternalModel.getInstance().getSection(seat);
				salDel = section.getDescription();
			}
		} else {
			// Explicit -1 marks the ticket as unseated for isSeatTicket.
			seatID = -1;
		}
		mvaAmount = category.getMvaBelop();
		mvaText = category.getMvaText();
		mvaPercent = category.getMvaProsent();
		
		// purchaseID needs both a transaction and a purchase on it; otherwise it stays 0.
		if (transaction != null && transaction.getPurchase() != null) {
			purchaseID = transaction.getPurchase().getId();
		}
	}

	public long getPurchaseItemID() {
		return purchaseItemID;
	}

	@Override
	public String getHeading() {
		return heading;
	}

	/**
	 * Negates antall, so 1 becomes -1; calling it twice restores the value.
	 */
	public void flipAntall() {
		antall *= -1;
	}

	public String getCreditCardNumber() {
		return c_no;
	}

	@Override
	public String getKategori() {
		return kategori;
	}

	public void setKategori(String kategori) {
		this.kategori = kategori;
	}

	public Long getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(Long supplierID) {
		this.supplierID = supplierID;
	}

	public long getUser_id() {
		return user_id;
	}

	@Override
	public String getShow() {
		return show;
	}

	/**
	 * Both callers call this only when reklame1 is longer than 40 characters, so indices 39 and 40
	 * exist. It breaks at the last space within the first 40 characters, and line two is the text
	 * after that space up to character 80, clipped to 40. Example: 60 characters with that space
	 * at index 30 give a line one of 30 characters and a line two of characters 31 to 59. With no
	 * space at index 1 to 39, the text is cut at 40 and line two takes characters 40 to 79.
	 */
	private void splitReklame() {
		int index = -1;
		for (int i = 39; i >= 0; i--) {
			if (reklame1.charAt(i) == ' ') {
				index = i;
				break;
			}
		}
		// A space at index 0 is treated like no space, which avoids an empty first line.
		if (index > 0) {
			reklame2 = reklame1.substring(index + 1, Math.min(reklame1.length(), 80));
			if (reklame2.length() > 40) {
				reklame2 = reklame2.substring(0, 40);
			}
			reklame1 = reklame1.substring(0, index);
		} else {
			reklame2 = reklame1.substring(40, Math.min(reklame1.length(), 80));
			reklame1 = reklame1.substring(0, 40);
		}
	}

	/**
	 * Splits at the first space at or after the middle of the text; 32 is the space character. For
	 * "Dette er en testbillett" (23 characters) the middle is 11 and the space is found at 11,
	 * giving "Dette er en" and "testbillett".
	 */
	private void fyllReklame(String string) {
		int line2Index;
		if (string != null && string.length() > 0) {
			int middle = string.length() / 2;
			line2Index = string.indexOf(32, middle);
			reklame1 = string.substring(0, line2Index);
			reklame2 = string.substring(line2Index + 1);
		} else {
			reklame2 = "";
			reklame1 = "";
		}
	}

	/**
	 * Clips the text to the width and ends it with a newline, so every call yields exactly one
	 * printer line; ensureWidth("ABCDEFGH", 7) gives "ABCDEFG\n".
	 */
	private String ensureWidth(String s, int length) {
		if (s.length() > length) {
			return s.substring(0, length) + "\n";
		}
		return s + "\n";
	}

	/**
	 * antall 3 with kategori "VIP" prints "3 VIP"; counts of 1, 0 or below print the category
	 * alone.
	 */
	private String printCategory() {
		return antall > 1 ? antall + " " + kategori : kategori;
	}

	private String formatDateTime(Date date) {
		return tidDatoFormat.format(date);
	}

	/**
	 * Day and month only. Calendar months start at 0, hence the +1, so day 5 in Calendar month 2
	 * gives "5/3".
	 */
	private String formatDateShort(Date dato) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1);
	}

	/**
	 * Weekday abbreviation followed by day/month, e.g. "MAN 5/3" for a Monday on day 5 of Calendar
	 * month 2, using the default time zone.
	 */
	private String formatDateMedium(Date dato) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		StringBuffer buf = new StringBuffer();
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				buf.append("S\u00ef\u00bf\u00bdN");
				break;
			case Calendar.MONDAY:
				buf.append("MAN");
				break;
			case Calendar.TUESDAY:
				buf.append("TIR");
				break;
			case Calendar.WEDNESDAY:
				buf.append("ONS");
				break;
			case Calendar.THURSDAY:
				buf.append("TOR");
				break;
			case Calendar.FRIDAY:
				buf.append("FRE");
				break;
			case Calendar.SATURDAY:
				buf.append("L\u00ef\u00bf\u00bdR");
				break;
		}
		buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append(cal.get(Calendar.MONTH) + 1);
		return buf.toString();
	}

	/**
	 * Full weekday name, day of month and month name in capitals, e.g. "MANDAG 5 MARS" for a
	 * Monday on day 5 of Calendar month 2.
	 */
	private String formatDateLong(Date d) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		StringBuffer buf = new StringBuffer();
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				buf.append("S\u00ef\u00bf\u00bdNDAG");
				break;
			case Calendar.MONDAY:
				buf.append("MANDAG");
				break;
			case Calendar.TUESDAY:
				buf.append("TIRSDAG");
				break;
			case Calendar.WEDNESDAY:
				buf.append("ONSDAG");
				break;
			case Calendar.THURSDAY:
				buf.append("TORSDAG");
				break;
			case Calendar.FRIDAY:
				buf.append("FREDAG");
				break;
			case Calendar.SATURDAY:
				buf.append("L\u00ef\u00bf\u00bdRDAG");
				break;
		}
		buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
		switch (cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				buf.append("JANUAR");
				break;
			case Calendar.FEBRUARY:
				buf.append("FEBRUAR");
				break;
			case Calendar.MARCH:
				buf.append("MARS");
				break;
			case Calendar.APRIL:
				buf.append("APRIL");
				break;
			case Calendar.MAY:
				buf.append("MAI");
				break;
			case Calendar.JUNE:
				buf.append("JUNI");
				break;
			case Calendar.JULY:
				buf.append("JULI");
				break;
			case Calendar.AUGUST:
				buf.append("AUGUST");
				break;
			case Calendar.SEPTEMBER:
				buf.append("SEPTEMBER");
				break;
			case Calendar.OCTOBER:
				buf.append("OKTOBER");
				break;
			case Calendar.NOVEMBER:
				buf.append("NOVEMBER");
				break;
			case Calendar.DECEMBER:
				buf.append("DESEMBER");
				break;
		}
		return buf.toString();
	}

	/**
	 * Returns ticketID, the printed number, not the row id; getID returns billettID.
	 */
	@Override
	public long getBillettID() {
		return ticketID;
	}

	public long getID() {
		return billettID;
	}

	public int getAntall() {
		return antall;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		sted = result.getString(1);
		kategori = result.getString(2);
		sal = result.getString(3);
		show = result.getString(4);
		// A NULL column 5 leaves start unchanged; otherwise only its time part is kept.
		if (result.getObject(5) != null) {
			start = new Date(result.getTime(5).getTime());
		}
		billettID = result.getLong(6);
		ferdig = result.getTime(7);
		ferdigDato = result.getDate("ferdig_dato");
		dato = result.getDate(8);
		price = result.getFloat(10);
		// If reading column 11 as a timestamp throws, the receipt date edato becomes the sale
		// time.
		try {
			Timestamp timestamp = result.getTimestamp(11);
			if (timestamp != null) {
				solgt = new Date(timestamp.getTime());
			} else {
				solgt = new Date(0);
			}
		} catch (SQLException e) {
			solgt = result.getTimestamp("edato");
		}
		reklame1 = result.getString(12);
		if (reklame1 != null) {
			if (reklame1.length() > 40) {
				splitReklame();
			} else {
				reklame2 = "";
			}
		} else {
			reklame2 = "";
			reklame1 = "";
		}
		antall = result.getInt(13);
		pay_way = result.getString(14);
		// A null or empty pay_way is not a web sale.
		soldOnWeb = pay_way != null && pay_way.length() > 0 && pay_way.charAt(0) == 'C';
		c_no = result.getString(15);
		used = result.getBoolean(16);
		times_printed = result.getInt(17);
		partnerID = result.getLong(18);
		showID = result.getLong(19);
		priceID = result.getLong(20);
		status = result.getString(21);
		heading = result.getString(22);
		if (heading == null || heading.length() == 0) {
			heading = sted;
		}
		seatID = result.getLong("sete_id");
		user_id = result.getLong("user_id");
		ticketID = result.getLong("ticket_id");
		if (ticketID == 0) {
			ticketID = billettID;
		}
		refID = result.getLong("ref_id");
		name = result.getString("deltaker_navn");
		phone = result.getString("deltaker_telefon");
		email = result.getString("deltaker_epost");
		usedDateTime = result.getTimestamp("used_date_time");
		reservationDetailID = result.getLong("reservasjon_detail_id");
		// getObject is checked first because getLong returns 0 for NULL, which this code would
		// store as 0 rather than -1.
		if (result.getObject("transaksjons_id") == null) {
			transactionID = (long) -1;
		} else {
			transactionID = result.getLong("transaksjons_id");
		}
		if (result.getObject("seat_number") != null) {
			seatNumber = result.getLong("seat_number");
		} else {
			seatNumber = result.getLong("seat");
		}
		row = result.getString("group_name");
		if (row == null) {
			row = result.getString("row");
		}
		seatDescription = result.getString("seat_description");
		if (seatDescription == null) {
			seatDescription = "Sete";
		}
		mvaText = result.getString("mva_tekst");
		mvaAmount = result.getInt("mva_belop");
		mvaPercent = result.getInt("mva_sats");
		// When the column is NULL, expiration keeps its previous value, which is null on a fresh
		// instance.
		if (result.getObject("dato_utgaar") != null) {
			expiration = result.getDate("dato_utgaar");
		}

		salDel = result.getString("saldel");
		if (salDel == null) {
			salDel = "";
		}

		ebreceiptID = result.getLong("ebreceipt_id");
		personID = result.getLong("person_id");
		purchaseItemID = result.getLong("purchase_item_id");
		purchaseID = result.getLong("purchase_id");
	}

	public void setRefID(long refID) {
		this.refID = refID;
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public long getSeatID() {
		return seatID;
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		if (args.length > 2) {
			solgt = (Date) args[2];
			// The value returned by the insert becomes billettID, which the ticket_id update below
			// depends on.
			billettID = Database.execute("insert into ixshow_tickets (p_id, show_id, antall, "
					+ "price_id, stdprice_id, price, total_amount, user_id, kasse_nr, by_partner_id, "
					+ "location_pos, date_time_sold, sete_id, status, pay_way, ticket_id, ref_id, "
					+ "deltaker_navn, deltaker_telefon, deltaker_epost, reservasjon_detail_id, transaksjons_id, "
					+ "kunde_id, ebreceipt_id)  " + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?)", partnerID, showID, antall, priceID, stdPriceID, price, price, user_id,
					CashRegisterManager.getInstance().getCashRegisterNumber(), args[0], args[1], solgt, seatID, status,
					pay_way, ticketID, refID, name, phone, email, reservationDetailID, transactionID, kundeID,
					ebreceiptID);
		} else {
			billettID = Database.execute("insert into ixshow_tickets (p_id, show_id, antall, "
					+ "price_id, stdprice_id, price, total_amount, user_id, kasse_nr, by_partner_id, "
					+ "location_pos, date_time_sold, sete_id, status, pay_way, ticket_id, ref_id, "
					+ "deltaker_navn, deltaker_telefon, deltaker_epost, reservasjon_detail_id, transaksjons_id, "
					+ "kunde_id, ebreceipt_id)  " + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?)", partnerID, showID, antall, priceID, stdPriceID, price, price,
					user_id, CashRegisterManager.getInstance().getCashRegisterNumber(), args[0], args[1], seatID,
					status, pay_way, ticketID, refID, name, phone, email, reservationDetailID, transactionID, kundeID,
					ebreceiptID);
			solgt = new Date();
		}

		// Only tickets without a number get one: the row id times 100 plus Util.random(99). For
		// example, billettID 1234 and 57 give 123457. The number is written in a second statement
		// because it needs the generated id.
		if (ticketID < 0) {
			ticketID = billettID * 100 + Util.random(99);
			Database.execute("update ixshow_tickets set ticket_id = ? where id = ?", ticketID, billettID);
		}
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute(
				"update ixshow_tickets set status = ?, used = ?, times_printed = ?, ticket_id = ?, ref_id = ? "
						+ (saveUsedDateTime ? ", used_date_time = now()" : "")
						+ ", kasse_nr = ?, person_id = ?, used_by = ?, leverandor_id = ?, purchase_item_id = ? where id = ?",
				status, used, times_printed, ticketID, refID, cashRegister, personID, usedBy, supplierID,
				purchaseItemID, billettID);
	}

	public void setPurchaseItemID(long purchaseItemID) {
		this.purchaseItemID = purchaseItemID;
	}
	
	public void setPurchaseID(long purchaseID) {
		this.purchaseID = purchaseID;
	}
	
	public long getPurchaseID() {
		return purchaseID;
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from ixshow_tickets where id = ?", billettID);
	}

	@Override
	public void update(DataObject object) {
	}

	/**
	 * Equality uses billettID only, so two instances with the same id are equal whatever their
	 * other fields, and hash-based collections keep only one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TicketVar ticketVar = (TicketVar) o;

		if (billettID != ticketVar.billettID) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the long into an int the same way Long.hashCode does.
		return (int) (billettID ^ (billettID >>> 32));
	}

	/**
	 * Marks the next save to stamp used_date_time, even when used is set to false.
	 */
	public void setUsed(boolean used) {
		this.used = used;
		saveUsedDateTime = true;
	}

	/**
	 * Changes only the in-memory count; save persists it.
	 */
	public void updateTimesPrinted() {
		times_printed++;
	}

	public int getTimesPrinted() {
		return times_printed;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public long getPartnerID() {
		return partnerID;
	}

	@Override
	public long getShowID() {
		return showID;
	}

	public long getPriceID() {
		return priceID;
	}

	@Override
	public float getPrice() {
		return price;
	}

	/**
	 * Never returns null; a missing status reads as an empty string.
	 */
	public String getStatus() {
		return status == null ? "" : status;
	}

	public boolean isUsed() {
		return used;
	}

	public void setTicketID(long ticketID) {
		this.ticketID = ticketID;
	}

	public void setBillettID(long i) {
		this.billettID = i;
	}

	public DateFormat getTidFormat() {
		return tidFormat;
	}

	public String getSted() {
		return sted;
	}

	@Override
	public String getSal() {
		return sal;
	}

	@Override
	public boolean isSeatTicket() {
		// seatID 0 and -1 both count as unseated.
		return seatID > 0;
	}

	@Override
	public Date getStart() {
		return start;
	}

	@Override
	public Date getFinishedDateTime() {
		// Combines ferdigDato with the ferdig time through Util.merge; the print text merges the
		// same pair for the date period.
		return Util.merge(ferdigDato, ferdig);
	}

	public String getSalDel() {
		return salDel;
	}

	public Date getFerdig() {
		return ferdig;
	}

	@Override
	public Date getDato() {
		return dato;
	}

	@Override
	public Date getSolgt() {
		return solgt;
	}

	@Override
	public String getReklame1() {
		return reklame1;
	}

	@Override
	public String getReklame2() {
		return reklame2;
	}

	public String getInngang() {
		return inngang;
	}

	public boolean isSoldOnWeb() {
		return soldOnWeb;
	}

	public String getC_no() {
		return c_no;
	}

	public DateFormat getTidDatoFormat() {
		return tidDatoFormat;
	}

	/**
	 * An mva amount of zero gives the tax-free text. Otherwise the tax is mvaAmount × mvaPercent /
	 * 100 in float. For example, 25 % of 200 gives 50.0, which TextUtil.format renders after "Inkl
	 * mva 25% av 200,-: ".
	 */
	private String getMvaText() {
		if (mvaAmount == 0) {
			return "Mva kr 0/avgiftsfritt";
		}
		return String.format("Inkl mva %d%% av %d,-: %s", mvaPercent, mvaAmount,
				TextUtil.format((float) mvaAmount * mvaPercent / 100f));
	}

	/**
	 * Short row label for the seat line. For "Rad 12" it is the first letter, a dash and the
	 * number, "R-12", upper-cased. For a row without a trailing number, such as "Balkong", it is
	 * the first three characters, "Bal", left as they are.
	 */
	private String getRadShort() {
		if (row == null) {
			return "";
		}
		if (hasRowNumber()) {
			String name = row;
			name = name.charAt(0) + "-" + getRowNumber();
			return name.toUpperCase();
		} else {
			String name = row;
			int chars = Math.min(3, name.length());
			return name.substring(0, chars);
		}
	}

	/**
	 * Text after the last space, e.g. "12" from "Rad 12". With no space after index 0, it returns
	 * the whole row text.
	 */
	private String getRowNumber() {
		if (row == null) {
			return "";
		}
		int index = row.lastIndexOf(" ");
		if (index > 0) {
			return row.substring(index + 1);
		} else {
			return row;
		}
	}

	/**
	 * True only when the text after the last space parses as an int. "Rad 12" qualifies, while
	 * "Rad A", "Balkong" and a number too large for an int do not.
	 */
	private boolean hasRowNumber() {
		if (row == null) {
			return false;
		}
		if (row != null) {
			int index = row.lastIndexOf(" ");
			if (index >= 0) {
				try {
					Integer.parseInt(row.substring(index + 1));
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Text before the last space, e.g. "Rad" from "Rad 12". With no space after index 0, it
	 * returns the whole row text.
	 */
	private String getRowName() {
		if (row == null) {
			return "";
		}
		int index = row.lastIndexOf(" ");
		if (index > 0) {
			return row.substring(0, index);
		} else {
			return row;
		}
	}

	/**
	 * Fixed-width row label: the name is clipped to 4 characters and left-aligned, then the number
	 * is right-aligned in 3, all upper-cased. "Rad 12" gives "RAD   12", and "Balkong" gives
	 * "BALKONG " padded to 8.
	 */
	private String getRad() {
		if (row == null) {
			return "";
		}
		if (hasRowNumber()) {
			String name = getRowName();
			String rowNumber = getRowNumber();
			return String.format("%-4s %3s", name.substring(0, Math.min(4, name.length())), rowNumber).toUpperCase();
		} else {
			return String.format("%-8s", row).toUpperCase();
		}
	}

	@Override
	public String getPrintString() {
		String heading = getHeading();
		if (heading == null) {
			heading = Connection.getInstance().getPartner().getPartnerDescription();
		}
		if (isSeatTicket()) {
			// The seat layout reads through the getters and ends with the ticket number, without a
			// trailing newline.
			return "\nFR\"B1\"\n" +
			/*
			 * Starten av neste billett "?": (linje 1)
			 */
			"?\n" +
			/*
			 * navn og kategori: (linje 2)
			 */
			ensureWidth(heading.toUpperCase(), 23) +
			ensureWidth(printCategory().toUpperCase(), 7) + ensureWidth(getSal().toUpperCase(), 12) +
			/*
			 * arrangement: (linje 3)
			 */
			ensureWidth(getShow().toUpperCase(), 30) + ensureWidth("KL." + TextUtil.formatTime(getStart()), 8) +
			/*
			 * utskrift: (linje 4)
			 */
			ensureWidth(TextUtil.format(getBillettID(), '0', 13), 13) + ensureWidth(getSalDel().toUpperCase(), 15)
					+ ensureWidth("FERDIG CA." + TextUtil.formatTime(getFerdig()), 20) +
					/*
					 * advarsel: (linje 5)
					 */
					ensureWidth(TextUtil.getDateStringForPeriode(Util.merge(dato, start),
							Util.merge(ferdigDato, ferdig)).toUpperCase(), 20)
					+ getRad()
					+ "\n"
					+
					seatDescription.toUpperCase()
					+ " \n" +
					/*
					 * reklametekst: (linje 6)
					 */
					ensureWidth(getReklame1(), 40) + ensureWidth(getReklame2(), 40)
					+ ensureWidth("KR." + TextUtil.format(getPrice()), 7)
					+ ensureWidth("Solgt " + TextUtil.formatDateTime(getSolgt()), 23) + "7\n" +
					/*
					 * billettkategori: (linje 7)
					 */
					ensureWidth(getKategori(), 4) + "\n" +
					/*
					 * dato: (linje 8)
					 */
					ensureWidth(TextUtil
							.getDateStringForPeriode(Util.merge(dato, start), Util.merge(ferdigDato, ferdig))
							.toUpperCase(), 14) + TextUtil.formatTime(getStart()) + "\n" +
					/*
					 * sete og rad: (linje 9)
					 */
					getRadShort()
					+ "\n" +
					/*
					 * priskode, dag nr, mm, år: (linje 10)
					 */
					ensureWidth(TextUtil.format(getPrice()), 4) +
					ensureWidth(formatDateShort(getDato()), 5)
					+
					(isSoldOnWeb() ? "e\n" : " \n") + ensureWidth(getMvaText(), 30) +
					/* mva og info */
					TextUtil.format(seatNumber, ' ', 3) + "\n" +
					getBillettID();
		} else {
			// The seatless layout reads fields directly; its printed number is ticketID, the same
			// value getBillettID returns.
			return "\nFR\"B2\"\n" +
			/*
			 * Starten av neste billett "?": (linje 1)
			 */
			"?\n" +
			/*
			 * navn og kategori: (linje 2)
			 */
			ensureWidth(heading.toUpperCase(), 23) + ensureWidth(printCategory().toUpperCase(), 20)
					+ ensureWidth(sal.toUpperCase(), 30) +
					/*
					 * arrangement: (linje 3)
					 */
					ensureWidth(show.toUpperCase(), 30) + ensureWidth("KL." + TextUtil.formatTime(start), 8) +
					/*
					 * utskrift: (linje 4)
					 */
					ensureWidth(TextUtil.format(ticketID, '0', 13), 13) + ensureWidth(salDel.toUpperCase(), 15) + "\n" +
					/*
					 * advarsel: (linje 5)
					 */
					ensureWidth(
							TextUtil.getDateStringForPeriode(Util.merge(dato, start),
									Util.merge(ferdigDato, ferdig)).toUpperCase(), 20)
					+ "00\n" + "00\n" +
					/*
					 * reklametekst: (linje 6)
					 */
					ensureWidth(reklame1, 40) + ensureWidth(reklame2, 40) + ensureWidth("KR." + TextUtil.format(price), 8)
					+ ensureWidth("Solgt " + TextUtil.formatDateTime(solgt) + " OPERID LOKID", 30) + "Y\n" +
					/*
					 * billettkategori: (linje 7)
					 */
					ensureWidth(printCategory().toUpperCase(), 4) + ensureWidth(inngang.toUpperCase(), 15) +
					/*
					 * dato: (linje 8)
					 */
					ensureWidth(formatDateMedium(dato), 14) + ensureWidth(TextUtil.formatTime(start), 5) + "00\n" +
					ensureWidth("KR." + price, 5)
					+
					formatDateShort(dato)
					+
					"\n" + (soldOnWeb ? "e" : " ") + "\n" + getMvaText() + "\n" + // mva og info
					(name != null ? name : "");
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasRegistration() {
		// A ticket counts as registered when the participant name is present and non-empty.
		return name != null && name.length() > 0;
	}

	/**
	 * Prints three test tickets with ids 100 to 102. PrinterManager is initialized before
	 * getInstance, and the main frame is set before printing. On failure the job is cancelled and
	 * the label shows the error, plus the tickets not printed when it is a PrintException.
	 */
	public static void main(String[] args) throws Exception {
		ArrayList<TicketVar> tickets = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			tickets.add(new TicketVar(i + 100));
		}
		PrinterManager.initialize();
		JLabel label = new JLabel();
		GuiUtil.setMainFrame(GuiUtil.createFrame(label, 400, 300));
		Printer printer = PrinterManager.getInstance().getPrinter();
		try {
			printer.print(tickets);
		} catch (Exception e) {
			printer.cancel();
			if (e instanceof PrintException) {
				label.setText(e.getMessage() + ": Ikke skrevet ut: " + ((PrintException) e).getNotPrinted());
			} else {
				label.setText(e.getMessage());
			}
		}
	}

	public Date getUsedDateTime() {
		return usedDateTime;
	}

	public long getTransactionID() {
		// -1 when no transaction is known.
		return transactionID == null ? -1 : transactionID;
	}

	public void setTransactionID(Long transactionID) {
		this.transactionID = transactionID;
	}

	@Override
	public String getRow() {
		return row;
	}

	@Override
	public String getSeat() {
		// Description and number, e.g. "Sete 12".
		return String.format("%s %d", seatDescription, seatNumber);
	}

	@Override
	public String getSoldBy() {
		// The seller's user id as text.
		return String.valueOf(user_id);
	}

	public Date getExpiration() {
		return expiration;
	}

	public long getEbreceiptID() {
		return ebreceiptID;
	}

	public void setCashRegisterNumber(long cashRegister) {
		this.cashRegister = cashRegister;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getPersonID() {
		return personID;
	}

	public void setPersonID(long personID) {
		this.personID = personID;
	}

	public void setUsedBy(long usedBy) {
		this.usedBy = usedBy;
	}
}
