/*
 * An HTML panel that fills itself from template files showing e-ticket receipts or tickets, and
 * reacts to named actions that links in those templates trigger. The constructor registers five
 * actions. Two of them, showticket and showtransaction, load rows from the database and pass them
 * to showTickets or showReceipts. Those methods store the list in a field and then parse the
 * matching template. Templates read the stored lists through the getters and format values with
 * the helper methods. printtickets works on a thread of its own, while the other actions run on
 * the calling thread.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements ClipboardOwner so the link action can name this panel as owner of the text it copies.
 */
public class SearchEbillettResult extends HtmlPanel implements ClipboardOwner {

	/**
	 * Last list given to showReceipts; the receipts template reads it back through getReceipts.
	 */
	private List<Ebreceipt> receipts;
	/**
	 * Short date and time formats in the default locale, used by formatDate and formatTime.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	/**
	 * Last list given to showTickets; the tickets template reads it back through getTickets.
	 */
	private List<Ticket> tickets;
	
	public SearchEbillettResult() {
		
		// args[0] goes unchanged into the mail body as the tickets to cancel; this handler only
		// prepares a mail and changes no ticket data itself.
		registerAction("refund", new LinkListener() {

			@Override
			public void activated(String name, String... args) {
				SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Årsak for refusjon", "Vennligst oppgi årsak til ønsket refusjon");
				String inputLine = dialog.getInput();
				// A cancelled dialog (null) or an empty reason ends the action with no message and
				// no mail.
				if (inputLine != null && inputLine.length() > 0) {
					String body = "Følgende billetter ønskes annulert på grunn av " + inputLine + ": " + args[0];
					// The warning is shown before the mail client opens, so the user sees it
					// first.
					MainFrame.showInfo("<html><body>NB!! Disse billettene vil bli annulert og ugyldiggjort.</b></body></html>", "Klar for refusjon");
					try {
						Util.openMailClient("post@vendor.example", "Refusjon av billetter", body);
					} catch (IOException e1) {
						MainFrame.showError(e1);
					}
				}
			}
			
			@Override
			public String getDescription(String[] args) {
				return "Send melding om refusjon";
			}
		});
		
		registerAction("link", new LinkListener() {
			
			@Override
			public void activated(String name, String... args) {
				// Expects three args, used in order as the ccbn, ssid and utref query values; with
				// fewer than three, args access throws ArrayIndexOutOfBoundsException.
				StringBuffer link = new StringBuffer();
				link.append("https://pay.tickets.example/eb_ticket.php?ccbn=");
				link.append(args[0]);
				link.append("&ssid=");
				link.append(args[1]);
				link.append("&utref=");
				link.append(args[2]);
				// Passing this panel as owner means AWT calls lostOwnership when another program
				// replaces the clipboard contents.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link.toString()), SearchEbillettResult.this);
				MainFrame.showInfo(
					"Link til ebillett er lagt på clipboard og kan limes inn i epost", 
					"Link kopiert");
			}
			
			@Override
			public String getDescription(String[] args) {
				return "Kopier link til billett";
			}
		});
		
		registerAction("showticket", new LinkListener() {
			
			@Override
			public void activated(String name, String... args) {
				try {
					// Joins each ticket row i1 with the row that cancelled it (i2, through
					// ref_id), its seat, seat group, reservation and both user tables. Seller and
					// annulling user names come from the dxweb user's full name when that row
					// exists, and from the ixusers username otherwise. Only rows with a positive
					// antall on receipt id args[0] are returned.
					List<Ticket> tickets = DataObject.load(Ticket.class,
						"select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, " + 
						"Seatgroup.name as gruppe, " +
						"if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
						"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
						"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, " +
						"ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, " +
						"i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, " +
						"i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id " + 
						"from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) " +
						"left join ixusers on i1.user_id = ixusers.user_id) " +
						"left join Sete on i1.sete_id = Sete.id) " +
						"left join Seatgroup on Sete.group_id = Seatgroup.id) " +
						"left join ixshow_tickets i2 on i1.ref_id = i2.id) " +
						"left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
						"left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) " +
						"left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " +
						"left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
						"left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id" +
						", ixshow, ixshow_prices " +
						"where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and ebreceipt.id = ?", Long.valueOf(args[0]));
					// Replaces the panel content with the tickets template for the loaded rows.
					showTickets(tickets);
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				}
			}
			
			@Override
			public String getDescription(String[] args) {
				return "Vis billettene i denne transaksjonen";
			}
		});

		registerAction("printtickets", new LinkListener() {
			
			@Override
			public void activated(final String name, final String... args) {
				// A separate thread lets the loading page stay visible while tickets are fetched
				// and printed.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						LoadingPage.getInstance().showLoading("Henter billetter");
						try {
							// Loads every ticket whose ebreceipt_id is args[0], with the show,
							// price, partner, seat and purchase columns the printer uses.
							List<TicketVar> tickets = DataObject.load(TicketVar.class,
								"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  " +
								"ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, " +
								"ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " + 
								"ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, " + 
								"ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
								"ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
								"ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " + 
								"ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
								"ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from " +
								"ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
								"ixshow_prices, " +
								"ixpartner, " +
								"(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
								"left join Seatgroup on Sete.group_id = Seatgroup.id) " +
								"left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
								"left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
								"left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id "

						+
								"where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ebreceipt_id = ?", Long.valueOf(args[0]));
					
							// All tickets are printed as one batch first. The print count is then
							// raised and saved one ticket at a time, so an exception partway
							// through leaves the earlier tickets saved and the later ones
							// unchanged.
							if (tickets.size() > 0) {
								PrinterManager.getInstance().getPrinter().print(tickets);	
								for (int i=0; i<tickets.size(); i++) {
									TicketVar ticketVar = tickets.get(i);
									ticketVar.updateTimesPrinted();
									ticketVar.save();
								}
							} else {
								MainFrame.showWarning("Kunne ikke finne noen billetter", "Ingen billetter");
							}
						} catch (Exception e) {
							MainFrame.showError(e);
						} finally {
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
			
			@Override
			public String getDescription(String[] args) {
				return "Skriv ut disse billettene";
			}
		});
		
		registerAction("showtransaction", new LinkListener() {
			
			@Override
			public void activated(String name, String... args) {
				try {
					// Loads the receipt whose id is args[0] and shows it with the receipts
					// template.
					List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, "select  * from ebreceipt where id = ?", Long.valueOf(args[0]));
					showReceipts(receipts);
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				}
			}
			
			@Override
			public String getDescription(String[] args) {
				return "Vis transaksjon for denne billetten";
			}
		});
		
		// Registers the panel under the name this, which lets templates reach its public getters
		// and format helpers.
		addContext("this", this);
	}

	/**
	 * The field is set before parsing because the template reads it through getReceipts while it
	 * renders.
	 */
	public void showReceipts(List<Ebreceipt> receipts) {
		this.receipts = receipts;
		showFile("viewreceipts.vlc");
	}
	
	/**
	 * Gives templates an empty string instead of null; any other value comes back unchanged.
	 */
	@SuppressWarnings("unused")
	public Object get(Object value) {
		return value == null ? "" : value;
	}

	/**
	 * The template path is TextUtil.getPath for this object, then a slash, then the file name; a
	 * read failure is shown as an error and not thrown.
	 */
	private void showFile(String file) {
		try {
			parse(TextUtil.getPath(this) + "/" + file);
		} catch (IOException e) {
			MainFrame.showError(e);
		}
	}

	/**
	 * Follows the same order as showReceipts: set the field, then parse viewtickets.vlc.
	 */
	public void showTickets(List<Ticket> tickets) {
		this.tickets = tickets;
		showFile("viewtickets.vlc");
	}
	
	@SuppressWarnings("unused")
	public List<Ticket> getTickets() {
		return tickets;
	}
	
	@SuppressWarnings("unused")
	public List<Ebreceipt> getReceipts() {
		return receipts;
	}
	
	/**
	 * Null gives an empty string, so a missing date prints as nothing in the template.
	 */
	@SuppressWarnings("unused")
	public String formatDate(Date d) {
		return d == null ? "" : dateFormat.format(d);
	}
	
	@SuppressWarnings("unused")
	public String formatTime(Date d) {
		// Like formatDate, but shows only the time of day.
		return d == null ? "" : timeFormat.format(d);
	}
	
	@SuppressWarnings("unused")
	public String format(Double price) {
		return TextUtil.format(price);
	}

	/**
	 * Nothing needs to happen when another program takes over the clipboard.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
	}
}
