package com.dx.topptur;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.Printable;

import java.text.SimpleDateFormat;
import java.util.Date;

// Punch card of a season participant, printed instead of a ticket when a registration is moved.
public class Klippekort implements Printable {
	private RegistrationTicket ticket;

	public Klippekort(RegistrationTicket ticket) {
		this.ticket = ticket;
	}

	public String getHeading() {
		return "Klippekort";
	}

	public String getKategori() {
		return "Klippekort";
	}

	public String getShow() {
		// Only the year of dato is shown, so every card from the same year gets the same show
		// text.
		return "Klippekort " + new SimpleDateFormat("yyyy").format(ticket.dato);
	}

	public long getBillettID() {
		return ticket.ticketID;
	}

	public long getSeatID() {
		// A punch card has no seat, show or price, so these getters return zero or empty values.
		return 0;
	}

	public long getPartnerID() {
		return Connection.getInstance().getPartner().getPartnerID();
	}

	public long getShowID() {
		return 0;
	}

	public float getPrice() {
		return 0;
	}

	public String getSal() {
		return "";
	}

	public boolean isSeatTicket() {
		return false;
	}

	public Date getStart() {
		return ticket.dato;
	}

	public Date getFinishedDateTime() {
		return null;
	}

	public Date getDato() {
		return ticket.dato;
	}

	public Date getSolgt() {
		return null;
	}

	public String getReklame1() {
		return ticket.adresse1;
	}

	public String getReklame2() {
		return ticket.postnr;
	}

	public String getPrintString() {
		// Null address parts print as empty text, but a null name part still prints as "null"
		// through getName.
		return String.format("%s\n%s\n%s %s\n%d\n", getShow(), getName(), ticket.adresse1 == null ? "" : ticket.adresse1, ticket.postnr == null ? "" : ticket.postnr, ticket.ticketID);
	}

	public String getName() {
		return ticket.getName();
	}

	public boolean hasRegistration() {
		return true;
	}

	public String getRow() {
		return "";
	}

	public String getSeat() {
		return "";
	}

	public String getSoldBy() {
		return "";
	}
}
