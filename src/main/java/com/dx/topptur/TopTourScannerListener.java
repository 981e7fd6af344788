/*
 * Handles codes from a keyboard-wedge scanner by finding the matching tickets, printing them and
 * marking them used. Each scan runs as a task under a progress dialog, and a lock held by the
 * listener makes overlapping scans run one after another. The scanned text is first read as a
 * ticket number for the logged-in partner. If nothing matches, its last character is dropped and
 * the rest is tried as a database id within the selected show. Unknown, already-used and
 * non-numeric codes each end in their own error message.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.util.List;

public class TopTourScannerListener implements WedgeScannerListener {
    /**
     * Lock shared by every scan through this listener instance, so lookup, printing and marking of
     * one scan finish before the next scan starts.
     */
    private final Object mutex = new Object();

    public void scan(final String id) {
        new RunnableDialog(GuiUtil.getMainFrame(), "Scanner...", "Sjekker billett", new RunnableTask() {
            public void run() {
                synchronized (mutex) {
                    try {
                        // First assume we scanned the ticketID
                        Long ticketID = Long.valueOf(id);
                        // Matches ticket_id for the current partner across all of its shows; the
                        // show is not part of this first query.
                        List<TicketVar> theTicketList = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.p_id = ? and ixshow_tickets.ticket_id = ?", Connection.getInstance().getPartner().getPartnerID(), ticketID);
                        boolean found = theTicketList != null && theTicketList.size() > 0;
                        if (!found) {
                            // Let's try the database ID
                            ticketID = Long.valueOf(id.substring(0, id.length() - 1));
                            // This fallback also requires the ticket to belong to the show
                            // selected in TopTourShowManager, on top of the partner check.
                            theTicketList = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.p_id = ? and ixshow_tickets.id = ? and ixshow_tickets.show_id = ?", Connection.getInstance().getPartner().getPartnerID(), ticketID, TopTourShowManager.getInstance().getSelectedShow().getShowID());
                            found = theTicketList != null && theTicketList.size() > 0;
                        }
                        // Only the first row's used flag decides whether the whole list is
                        // rejected as already used.
                        if (!found) {
                            GuiUtil.showError(String.format("Ukjent billett-id '%s'", id), "Ukjent billett-id");
                        } else if (theTicketList.get(0).isUsed()) {
                            GuiUtil.showError(String.format("Billett-id '%s' er allerede brukt", id), "Brukt billett-id");
                        } else {
                            // Print, then change all to "used"
                            PrinterManager.getInstance().getPrinter().print(theTicketList);
                            // Each ticket is saved on its own, so a failed save leaves earlier
                            // tickets marked used and later ones unchanged.
                            for (int i = 0; i < theTicketList.size(); i++) {
                                TicketVar ticketVar = theTicketList.get(i);
                                ticketVar.setUsed(true);
                                ticketVar.save();
                            }
                        }
                    } catch (NumberFormatException e) {
                        GuiUtil.showError(String.format("Ugyldig billett-id '%s'", id), "Ugyldig billett-id");
                    } catch (DatabaseException e) {
                        // Other failures are only shown. The lock is released as the synchronized
                        // block exits, so the next scan can proceed.
                        GuiUtil.showError(e);
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                }
            }
        }, true);
    }
}
