package com.dx.ebillett.printer;

import java.util.Date;

// Something that prints as a ticket.
public interface Printable {

	String getHeading();

	String getKategori();

	String getShow();

	long getBillettID();

	long getSeatID();

	long getPartnerID();

	long getShowID();

	float getPrice();

	String getSal();

	boolean isSeatTicket();

	Date getStart();

	Date getFinishedDateTime();

	Date getDato();

	Date getSolgt();

	String getReklame1();

	String getReklame2();

	// The ticket in the ticket printer's own layout language
	String getPrintString();

	String getName();

	boolean hasRegistration();

	String getRow();

	String getSeat();

	String getSoldBy();
}
