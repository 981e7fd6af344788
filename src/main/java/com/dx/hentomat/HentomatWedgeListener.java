/*
 * Handles strings from a keyboard-wedge scanner. A value equal to the admin-card setting switches
 * the Hentomat to its "admin" view. Any other value goes to a background thread, which matches the
 * card's first and last six digits against receipts, loads the newest matching receipt's tickets
 * and sends them to the printer. It reports each stage in a status label through status(), which
 * queues the text on the Swing event thread.
 */
package com.dx.hentomat;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;

import java.sql.ResultSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class HentomatWedgeListener implements WedgeScannerListener {

	private JLabel lblStatus;
	private Hentomat hentomat;
	
	public HentomatWedgeListener(JLabel lblStatus, Hentomat hentomat) {
		this.lblStatus = lblStatus;
		this.hentomat = hentomat;
	}

	// sets the status text on the event thread
	private void status(final String text) {
		// invokeLater returns at once; queued texts are applied later, in the order they were
		// queued.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblStatus.setText(text);
			}
		});
	}

	@Override
	public void scan(String id) {

		// An exact match opens the admin view and skips the database lookup entirely.
		if(id.equals(Settings.getInstance().getValue("admin-card"))) {
			hentomat.show("admin");
			return;
		}
		
    	// Set at once, before the worker starts; every later message comes from the worker through
    	// status().
    	lblStatus.setText("Søker etter eBilletter...");
    	
    	// Database and printer work runs on a new thread, so scan returns without waiting for
    	// them.
    	new Thread (new Runnable() {
    		public void run() {
    			
    			ResultSet result = null;
    	    	
    	    	try {
    	    	
	    	    	// Text before the first backslash is the card number, e.g.
	    	    	// "1111222233334444\rest" gives cc1 "111122" and cc2 "334444"; a backslash at
	    	    	// index 0 falls to the last branch and uses the whole string.
	    	    	int index = id.indexOf('\\');
	    	    	
	    	    	String cc1;
	    	    	String cc2;
	    	    	
	    	    	// Card data is matched on the first and last six digits
	    	    	if(index > 0) {
	    	    		String cc = id.substring(0, index);
	    	    		cc1 = cc.substring(0, 6);
	    	    		cc2 = cc.substring(cc.length() - 6, cc.length());
	    	    	} else if(id.length() == 0) {
	    	    		status("Fant ingen billetter på kortet.");
	    	    		return;
	    	    	} else {
	    	    		// A string shorter than six characters makes substring throw, and the
	    	    		// catch block below shows that as an error.
	    	    		cc1 = id.substring(0, 6);
	    	    		cc2 = id.substring(id.length() - 6, id.length());
	    	    	}
	    	    	
	    	    	// Backslashes and single quotes in both parts are doubled before they go into
	    	    	// the quoted pattern. In LIKE "." is an ordinary character, so c_no must read
	    	    	// the first six digits, three dots and the last six digits. Rows are limited
	    	    	// to fixed partner ids, t_status 23 and an fdato not before today, newest id
	    	    	// first.
	    	    	result = Database.query(
	    	    			String.format("select id, antall, tittel from ebreceipt where partner_id in (96, 99) and t_status = 23 and fdato >= date(now()) and c_no like '%s...%s' order by id desc",
	    	    					cc1.replace("\\", "\\\\").replace("'", "''"),
	    	    					cc2.replace("\\", "\\\\").replace("'", "''"))
	    	    		);
	    	    	
	    	    	// Only the first row, the newest matching receipt, is processed.
	    	    	if(result.next()) {
	    	    		
	    	    		int antall = result.getInt("antall");
	    	    		
	    	    		// The html wrapper lets the JLabel break the line at the <br> tag.
	    	    		status(String.format("<html><body>Fant %d %s til <br>\"%s\"</body></html>", antall, TextUtil.multi("billett", antall), result.getString("tittel")));
	    	    		
	    	    		long receiptID = result.getLong("id");
	    	    		
	    	    		// Uses the same joins as the ticket check, but keeps only tickets on this
	    	    		// receipt with a null status and antall above zero.
	    	    		List<TicketVar> tv = DataObject.load(
	    	    				TicketVar.class,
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
		    			        " ixshow_tickets.price_id = ixshow_prices.price_id " +
		    			        " and status is null and ixshow_tickets.antall > 0 and ebreceipt.id = ?", receiptID);
	    	    		
	    	    		status("<html><body>Skriver ut billetter</body></html>");
	    	    		
	    	    		// Printing runs on this worker thread, so the waiting message appears only
	    	    		// after print returns.
	    	    		PrinterManager.getInstance().getPrinter().print(tv);
	    	    		
	    	    		status("<html><body>Venter på kort...</body></html>");
	    	    	} else {
	    	    		status(String.format("Fant ingen billetter på kortet."));
	    	    	}
	    	    	
    	    	} catch(Exception e) {
    	    		
    	    		// Any failure, from a short card string to a printer error, is passed to the
    	    		// handler and its message shown in the label.
    	    		ExceptionHandler.handle(e);
    	    		
    	    		status(String.format("<html><body>En feil har oppstått (%s). Prøv igjen senere.</body></html>", e.getMessage()));
    	    		
    	    	} finally {
    	    		
    	    		// Runs on every exit path; result is still null after the empty-scan return or
    	    		// a failed query, so release then receives null.
    	    		Database.release(result);
    	    		
    	    	}
    		}
				
		}).start();
	}
}
