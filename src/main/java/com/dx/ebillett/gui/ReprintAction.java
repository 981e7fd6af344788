/*
 * Lets the user reprint one or more tickets by typing their IDs, separated by commas. The input is
 * parsed into a list of unique integers and turned into an SQL IN list. A background task then
 * loads the matching tickets for the current partner and stops if any ID is missing. It asks for
 * confirmation if some tickets were already printed, prints them all in one call, and then
 * increments and saves each ticket's print count.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Toolbar/menu action whose only behaviour is in actionPerformed; the whole flow runs from one
 * click.
 */
public class ReprintAction extends GenericAction{
	
	public ReprintAction(){
		super("Reprint", "Reprint billetter", ImageLoader.loadImageIcon("dx", "print.png"));
	}
	
	public void actionPerformed(ActionEvent e){
		SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Skriv ut billetter", "Oppgi billettid. Bruk komma for å fylle inn flere id'er");
		// A null result means the dialog was cancelled, so nothing happens.
		String strTicketID = dialog.getInput();
		if (strTicketID != null){
			
			ArrayList<Integer> ids = new ArrayList<Integer>();
			
			// Splitting on commas and trimming each token accepts input such as "12, 15,12". It
			// yields IDs 12 and 15, because a repeated ID is added only once.
			StringTokenizer tokenizer = new StringTokenizer(strTicketID, ",");
			while (tokenizer.hasMoreTokens()){
				String ticketID = tokenizer.nextToken().trim();
				try{
					if (!ids.contains(Integer.valueOf(ticketID))) ids.add(Integer.parseInt(ticketID));
				}
				catch(NumberFormatException e1){
					// One bad token aborts the whole request, so nothing is printed for the valid
					// IDs either.
					GuiUtil.showError(ticketID + " er ikke en gyldig id", "Ugyldig id");
					return;
				}
			}
			// Input made only of commas produces no tokens, and an empty IN list would be invalid
			// SQL.
			if (ids.size() == 0) return;
			
			// For IDs 12 and 15 this builds "(12,15)". It is safe to splice into the query because
			// every element came from Integer.parseInt.
			StringBuffer vars = new StringBuffer("(");
			for (int i = 0; i < ids.size(); i++){
				Integer id = ids.get(i);
				vars.append(id);
				if (i < ids.size() - 1){
					vars.append(",");
				}
			}
			vars.append(")");
			
			
			new RunnableDialog("Reprint", "Henter og skriver ut billetter", new RunnableTask(){
				public void run(){
					try{
						// Besides the IDs, the query keeps only tickets of the connected partner
						// that have no status and a positive antall. Other IDs come back missing
						// and are handled as not found.
						List<TicketVar> tickets = DataObject.load(TicketVar.class,
								"select ixpartner.navn, ixshow_prices.text, ixshow.sal," + 
								" ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato," + 
								" ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg," + 
								" ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed," + 
								" ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, " + 
								" ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id," + 
								" ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id," + 
								" ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost," + 
								" used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id," + 
								" ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name," + 
								" Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," + 
								" ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id," + 
								" ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow" + 
								" left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id," + 
								" ixshow_prices, ixpartner," + 
								
								" (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id)" + 
								" left join Seatgroup on Sete.group_id = Seatgroup.id)" + 
								" left join Seksjon on Sete.seksjon_id = Seksjon.id)" + 
								" left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" + 
								" left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id" + 						
								
								" where ixshow_tickets.p_id = ixpartner.partner_id and" + 
								" ixshow_tickets.show_id = ixshow.frs_id and" + 					
								" ixshow_tickets.price_id = ixshow_prices.price_id " + 							
								" and ixshow_tickets.ticket_id in " + vars + 
								" and ixshow_tickets.p_id = ?" + 
								" and ixshow_tickets.status is null" + 							
								" and ixshow_tickets.antall > 0",
								
								Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
						
						// Because duplicates were removed from ids, a size mismatch means some
						// requested IDs did not match. Removing every returned ID leaves exactly
						// the unmatched ones to report.
						if (tickets.size() != ids.size()){
							for (int i = 0; i < tickets.size(); i++){
								TicketVar ticketVar = tickets.get(i);
								
								// Integer.valueOf makes remove() remove by value rather than treat
								// the number as a list index.
								ids.remove(Integer.valueOf((int) ticketVar.getBillettID()));
							}
							StringBuffer notFound = new StringBuffer();
							for (int i = 0; i < ids.size(); i++){
								Integer id = ids.get(i);
								// IDs in the message go through TextUtil.format with '0' and 8,
								// the same format used for reprinted IDs below.
								notFound.append(TextUtil.format(id.intValue(), '0', 8));
								
								if (i < ids.size() - 1) notFound.append(",");
							}
							GuiUtil.showError("Disse billettene ble ikke funnet: " + notFound.toString(), "Fant ikke billetter");
							return;
						}
						
						
						ArrayList<TicketVar> reprinted = new ArrayList<TicketVar>();
						for (int i = 0; i < tickets.size(); i++){
							TicketVar ticket = tickets.get(i);
							// A positive print count marks a ticket as printed before, which
							// triggers the confirmation below.
							if (ticket.getTimesPrinted() > 0){
								reprinted.add(ticket);
							}
						}
						if (reprinted.size() > 0){
							StringBuffer strReprinted = new StringBuffer();
							for (int i = 0; i < reprinted.size(); i++){
								TicketVar ticket = reprinted.get(i);
								strReprinted.append(TextUtil.format(ticket.getBillettID(), '0', 8));
								if (i < reprinted.size() - 1) strReprinted.append(",");
							}
							// Any answer other than Yes, including closing the dialog, cancels the
							// print for all tickets, not just the repeated ones.
							if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Disse billettene er skrevet ut tidligere: " + strReprinted.toString() + ". Vil du fortsette å skrive ut?", "Fortsette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
								return;
							}
						}
						
						setMessage("Skriver ut");
						// Printing comes before the update. If print throws, the catch below skips
						// the loop, and no print count is raised for that batch.
						PrinterManager.getInstance().getPrinter().print(tickets);
						
						setMessage("Oppdaterer");
						
						for (int i = 0; i < tickets.size(); i++){
							TicketVar ticketVar = tickets.get(i);
							// Each ticket is saved on its own. A failure partway leaves earlier
							// tickets updated and later ones not.
							ticketVar.updateTimesPrinted();

							ticketVar.save();
						}
					}
					catch(Exception e1){
						// Database, printer and save errors all end here and are shown to the
						// user.
						GuiUtil.showError(e1);
					}
				}
			}, true);	
		}		
	}
}
