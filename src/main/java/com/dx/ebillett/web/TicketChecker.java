/*
 * Answers ticket-scanning requests with plain strings that start with "OK: " or "NOK: ". verify
 * looks up one ticket by show id and ticket id, rejects it if its status is "A" or it is already
 * used, and otherwise marks it used and saves it. checkin looks up a show by id and returns its
 * title. A DatabaseException in either method becomes a "NOK: " string carrying the exception
 * message.
 */
package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TicketChecker {
	
	/**
	 * Synchronized on the class, so two concurrent verify calls cannot both read the same ticket
	 * as unused and both return OK; the read, the checks and the save all run under one lock.
	 */
	public static synchronized String verify(HttpServletRequest req) {
		
		// A missing or non-numeric showid or bid makes parseLong throw NumberFormatException,
		// which is not caught here and reaches the caller.
		long showid = Long.parseLong(req.getParameter("showid"));
		long bid = Long.parseLong(req.getParameter("bid"));
		
		try {
			
			// The query joins the ticket to its show, price and partner, with optional seat, seat
			// group, section, receipt and purchase item; the show id and ticket id are bound as
			// parameters.
			List<TicketVar> tv = DataObject.
			load(	TicketVar.class, 
					"select ixpartner.navn, ixshow_prices.text, ixshow.sal, " +
			        " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
			        " ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, " +
			        " ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, " +
			        " ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed," +
			        " ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, " +
			        " ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
			        " ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id," +
			        " ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon," +
			        " ixshow_tickets.deltaker_epost, used_date_time, " +
			        " ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
			        " ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, " +
			        " Seatgroup.name as group_name, Sete.number as seat_number, " +
			        " ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, " +
			        " ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
			        " ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, " +
			        " ixshow_tickets.purchase_item_id, purchase_item.purchase_id " +
			        " from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, "+
			        " ixshow_prices, ixpartner, ((( " +
			        " ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
			        " left join Seatgroup on Sete.group_id = Seatgroup.id) " +
			        " left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
			        " left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id " +
			        " where ixshow_tickets.p_id = ixpartner.partner_id and " +
			        " ixshow_tickets.show_id = ixshow.frs_id and " +
			        " ixshow_tickets.price_id = ixshow_prices.price_id and " +
			        " ixshow_tickets.show_id = ? and ixshow_tickets.id = ?", 
			        showid, bid);
			
			if(tv == null || tv.size() == 0)
				return "NOK: Kunne ikke finne billett";
			
			// If several rows match, only the first one is checked and updated.
			TicketVar ticket = tv.get(0);
			
			// Status is checked before the used flag, so a ticket that is both annulled and used
			// gets the annulled message.
			if(ticket.getStatus().equals("A"))
				return "NOK: Billetten er annulert";
			
			if(ticket.isUsed())
				return "NOK: Billetten er brukt";
			
			// The flag is set and saved only after both checks pass, so a rejected ticket is left
			// unchanged.
			ticket.setUsed(true);
			ticket.save();
			
			return "OK: OK";
			
		} catch(DatabaseException e) {
			return "NOK: " + e.getMessage();
		}
	}
	
	public static String checkin(HttpServletRequest req) {
		
		// As in verify, a missing or non-numeric showid throws before the try block.
		long showid = Long.parseLong(req.getParameter("showid"));
		
		try {
			
			List<Show> shows = Show.load(Show.class, 
	            "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", showid);
			
			if(shows == null || shows.size() == 0)
				return "NOK: Kunne ikke finne forestilling";
			
			Show show = shows.get(0);
			
			// The reply is "OK: " followed by the show title.
			return "OK: " + show.getTittel();
			
		} catch(DatabaseException e) {
			return "NOK: " + e.getMessage();
		}
	}

}
