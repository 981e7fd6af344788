/*
 * Registers admission ("slipp inn") of ticket holders for the shows selected in a ShowContainer.
 * actionPerformed opens a dialog and hands one of three inputs to a static worker: a ticket ID, a
 * card-number suffix or a hexadecimal reference number. Each worker runs its database work on a
 * new thread while a loading page is shown. A ticket ID is marked used directly; receipt searches
 * open a SoldTicketsDialog whose DoitAction marks the chosen tickets used. The action's enabled
 * state follows authorization, connection events and the show selection.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.SoldTicketAction;
import com.dx.ebillett.SoldTicketsDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as a SecureObject for authorization, a ConnectionListener to react to connects, and a
 * ListSelectionListener to track the selected shows.
 */
public class SlippInnAction extends GenericAction implements SecureObject, ConnectionListener, ListSelectionListener{	
	
	/**
	 * Stays null until setShowContainer is called, so the action stays disabled until then.
	 */
	private ShowContainer showContainer;
	
	public SlippInnAction(){
		super("Slipp inn", "Slipp inn", ImageLoader.loadImageIcon("dx", "slippinn.png"), "control I");
		
		// The listener is registered before updateEnabled; while showContainer is still null,
		// updateEnabled disables the action.
		Connection.getInstance().addConnectionListener(this);
		updateEnabled();
	}
	
	public void setShowContainer(ShowContainer showContainer){
		this.showContainer = showContainer;
		// No updateEnabled call is made here, so the enabled state next changes on a settled
		// selection change or a connect.
		showContainer.addListSelectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e){
		// The check uses the single selected show, but every selected show is passed on, so
		// admission is accepted for any of them.
		if (showContainer.getSelectedShow() != null){		
			SlippInnDialog dialog = new SlippInnDialog();
			// The dialog's answers are tried in order: ticket ID first, then credit card, and the
			// reference number last.
			if (dialog.display()){				
				String input = dialog.getBillettID();
				if (input != null){
					try{
						// Long.valueOf rejects non-numeric text with the NumberFormatException
						// handled below, before any thread starts.
						long billettID = Long.valueOf(input);
						
						updateSluppetInn(billettID, showContainer.getSelectedShows());
						
					}
					catch(NumberFormatException e1){
						MainFrame.showError(input + " er ikke en gyldig billett ID", "Ugyldig billett ID", e1);
					}
				}
				else if (dialog.getKredittKort() != null){
					input = dialog.getKredittKort();
					updateByCreditCard(showContainer.getSelectedShows(), input);
				}
				else {
					input = dialog.getRefNr();
					updateByRefNr(showContainer.getSelectedShows(), input);
				}
			}
		}
		else{
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
		}
	}
	
	/**
	 * Looks up receipts with t_status 23 for the partner and selected shows whose id equals the
	 * reference number read as hexadecimal. For example, "1A" searches for id 26. The method
	 * returns at once because the work runs on its own thread.
	 */
	public static void updateByRefNr(List<Show> shows, String input){
		new Thread(new Runnable(){
			public void run(){
				try{
					LoadingPage.getInstance().showLoading("Henter billetter");
					// The show filter is spliced into the SQL, while the partner ID and the parsed
					// reference are bound as parameters.
					List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class,
							"select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ?" +
							createShowIDReceiptConstraint(shows) +
							" and id = ?",
							Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(input, 16));

					
					if (receipts != null && receipts.size() > 0){	
						// Matching receipts go to SoldTicketsDialog with a DoitAction, so
						// admission happens only for tickets chosen there.
						new SoldTicketsDialog(new DoitAction(), receipts);
					}
					else{
						MainFrame.showInfo("Ingen billetter funnet til valgte forestillinger", "Ingen billetter");										
					}
					
				}
				catch(DatabaseException e){
					MainFrame.showError(e.getMessage(), "Feil under oppdatering", e);
				}
				catch(NumberFormatException e){
					// Text that is not valid hexadecimal ends up here, because the parse runs
					// inside the argument list of the load call.
					MainFrame.showError(input + " er ikke et gyldig referansenummer", "Ugyldig referansenummer", e);
				}
				finally{
					// The loading page is disposed on success, on a shown error and on an empty
					// result alike.
					LoadingPage.getInstance().dispose();
				}
			}					
		}).start();
	}
	
	/**
	 * Same receipt lookup as updateByRefNr, but it matches c_no by suffix. "%" + "1234" makes the
	 * LIKE find every stored card number ending in 1234. No number is parsed, so the only error
	 * path is the database.
	 */
	public static void updateByCreditCard(List<Show> shows, String input){
		new Thread(new Runnable(){
			public void run(){
				try{
					LoadingPage.getInstance().showLoading("Henter billetter");
					List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class,
							"select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ?" +
							createShowIDReceiptConstraint(shows) +
							" and c_no like ?",
							Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), "%" + input);

					
					if (receipts != null && receipts.size() > 0){	
						new SoldTicketsDialog(new DoitAction(), receipts);
					}
					else{
						MainFrame.showInfo("Ingen billetter funnet til valgte forestillinger", "Ingen billetter");										
					}
					
				}
				catch(DatabaseException e){
					MainFrame.showError(e.getMessage(), "Feil under oppdatering", e);
				}
				finally{
					LoadingPage.getInstance().dispose();
				}
			}					
		}).start();
	}
	
	/**
	 * Builds the ticket-side show filter. Shows with IDs 5 and 7 give " and ixshow_tickets.show_id
	 * in (5,7)". An empty list gives "in ()", which the caller avoids by requiring a selected
	 * show.
	 */
	private static String createShowIDConstraint(List<Show> shows){
		StringBuffer showConstraint = new StringBuffer(" and ixshow_tickets.show_id in (");
		for (int i = 0; i < shows.size(); i++){
			Show show = shows.get(i);
			showConstraint.append(show.getShowID());
			if (i < shows.size() - 1){
				showConstraint.append(",");
			}				
		}
		showConstraint.append(")");
		return showConstraint.toString();
	}
	
	/**
	 * Same list format as createShowIDConstraint, but it filters receipts on ebreceipt.frs_id
	 * instead of the ticket table.
	 */
	private static String createShowIDReceiptConstraint(List<Show> shows){
		StringBuffer showConstraint = new StringBuffer(" and ebreceipt.frs_id in (");
		for (int i = 0; i < shows.size(); i++){
			Show show = shows.get(i);
			showConstraint.append(show.getShowID());
			if (i < shows.size() - 1){
				showConstraint.append(",");
			}				
		}
		showConstraint.append(")");
		return showConstraint.toString();
	}
	
	/**
	 * Marks one ticket as admitted. It looks for the number first as ticket_id, then as the row
	 * id, and both searches are limited to the given shows. It refuses tickets already used or
	 * with status "A", and saves the change otherwise.
	 */
	public static void updateSluppetInn(final long billettID, final List<Show> shows){
		new Thread(new Runnable(){
			public void run(){
				// This is shown before the try block, but the finally below still disposes it on
				// every path that reaches the try.
				LoadingPage.getInstance().showLoading("Oppdaterer database");
				TicketVar ticket = null;
				
				try{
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
							" and ixshow_tickets.ticket_id = ? " + createShowIDConstraint(shows),
							billettID);
					
					// No ticket with that ticket_id, so the same number is tried as the row id in
					// ixshow_tickets before giving up.
					if (tickets.size() == 0){
						tickets = DataObject.load(TicketVar.class,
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
								" left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " + 
								" ixshow_prices, ixpartner," + 

								" (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id)" + 
								" left join Seatgroup on Sete.group_id = Seatgroup.id)" + 
								" left join Seksjon on Sete.seksjon_id = Seksjon.id)" + 
								" left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" + 
								" left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id" + 						

								" where ixshow_tickets.p_id = ixpartner.partner_id and" + 
								" ixshow_tickets.show_id = ixshow.frs_id and" + 					
								" ixshow_tickets.price_id = ixshow_prices.price_id " + 							
								" and ixshow_tickets.id = ? " + createShowIDConstraint(shows),
								billettID);
						
						if (tickets.size() == 0){
							MainFrame.showError("Ingen billetter til " + createShowText(shows) + " med ID " + TextUtil.format(billettID, '0', 8) + " funnet", "Ingen billetter");
							// Returning inside the try still runs the finally, so the loading page
							// closes.
							return;
						}
					}
					
					// Only the first match is checked and updated, even if the query returned more
					// rows.
					ticket = tickets.get(0);
					if (ticket.isUsed()){
						// The message includes when the ticket was used if a time was recorded;
						// otherwise it only says the ticket was already registered.
						MainFrame.showError("Billett " + TextUtil.format(billettID, '0', 8) + (ticket.getUsedDateTime() == null ? " er allerede registrert" : " ble registrert brukt " + TextUtil.format(ticket.getUsedDateTime())), "Billett registrert");
						return;
					}
					
					if (ticket.getStatus().equals("A")){
						MainFrame.showError("Billett " + TextUtil.format(billettID, '0', 8) + " er annulert", "Billett annulert");
						return;						
					}
					
					// Checks are done in order, used first and then status, so an annulled ticket
					// that is also used is reported as used.
					ticket.setUsed(true);
					ticket.save();
					
					MainFrame.showInfo("Billett " + TextUtil.format(billettID, '0', 8) + " registrert", "Sluppet inn");
				}
				catch(DatabaseException e){
					MainFrame.showError(e.getMessage(), "Feil under oppdatering", e);
				}
				finally{
					LoadingPage.getInstance().dispose();
				}
			}					
		}).start();
	}
	
	/**
	 * Joins show titles with " eller " for the not-found message. For example, titles A and B give
	 * "A eller B".
	 */
	private static String createShowText(List<Show> shows){
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < shows.size(); i++){
			Show show = shows.get(i);
			buffer.append(show.getTittel());
			
			if (i < shows.size() - 1) buffer.append(" eller ");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Fixed authorization level for this action; updateEnabled passes this object to
	 * Connection.isAuthorized.
	 */
	public int getAuthorizationLevel(){
		return 3;
	}
	
	/**
	 * A new connection can change authorization, so the enabled state is recomputed.
	 */
	public void connect() throws Exception{
		updateEnabled();
	}
	public void disconnect(){
		
	}
	public String getDescription(){
		return "Slipp inn";
	}
	
	public void valueChanged(ListSelectionEvent e){
		// Skipping events while the selection is still adjusting recomputes the state once per
		// settled selection.
		if (!e.getValueIsAdjusting()){
			updateEnabled();
		}
	}

	private void updateEnabled(){
		// All three conditions must hold: authorization, an attached container and at least one
		// selected show.
		setEnabled(Connection.isAuthorized(this) && showContainer != null && showContainer.getSelectedShow() != null);
	}
	/**
	 * Action run by SoldTicketsDialog on the tickets chosen there after a receipt search.
	 */
	private static class DoitAction extends SoldTicketAction{
		
		protected DoitAction(){
			super("Slipp inn");
		}
		
		/**
		 * Saves each ticket right after marking it used, so an exception partway leaves earlier
		 * tickets admitted and later ones not.
		 */
		public void doIt(List<TicketVar> tickets) throws Exception{			
			for (int i = 0; i < tickets.size(); i++){
				TicketVar ticketVar = tickets.get(i);

				ticketVar.setUsed(true);
				ticketVar.save();
			}			
		}
	}
}
