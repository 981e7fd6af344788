/*
 * Turns NFC card taps into ticket printouts on a background thread. connect() creates the Reader,
 * sets the volatile connected flag and starts a thread that runs run(). run() blocks in
 * waitForCard() for each tap, reads the ticket ids held on the card and passes them to
 * printTickets(). printTickets() loads the matching TicketVar rows with one SQL query, sends them
 * to the current printer, then updates and saves each ticket's print count. disconnect() only
 * clears the flag, so errors on one tap are shown in a dialog and the loop keeps waiting for the
 * next card until then.
 */
package com.dx.ebillett.nfc;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.nfc.Card;
import com.dx.nfc.Reader;

import java.util.List;

public class NfcReader extends Thread implements ConnectionListener {
    /**
     * Created in connect(). If the thread is started any other way, connected is still false and
     * run() returns at once without touching this field.
     */
    private Reader reader;

    // Keeps the read loop in run() going; cleared by disconnect()
    private volatile boolean connected = false;
    private KeyboardHidScanner scanner;

    public NfcReader(KeyboardHidScanner scanner) {
        super("NfcReader");
        this.scanner = scanner;
    }

    /**
     * Catches Throwable on each pass, so a failed read, query or print shows an error dialog and
     * the loop goes on to the next card instead of ending the thread.
     */
    public void run() {
        while (connected) {
            try {
                Card card = reader.waitForCard();

                // A null card is skipped silently and the loop waits again.
                if (card != null) {
                    long tickets[] = reader.getTicketIDs();

                    if (tickets.length > 0) {
                        try {
                            LoadingPage.getInstance().showLoading("Skriver ut billetter");
                            printTickets(tickets);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    } else {
                        // The card was read but held no ticket ids, so nothing is queried.
                        MainFrame.showError("Kunne ikke finne  billetter", "Ingen billetter");
                    }
                }
            } catch (Throwable ex) {
                MainFrame.showError(ex.getMessage(), "Feil under lesing", ex);
            }

        }
    }

    private void printTickets(long[] tickets) throws Exception {
        // Builds an SQL IN list from the ids, with no separator after the last one. For example,
        // {12, 7, 30} gives "(12, 7, 30)". run() only calls this with at least one id, so the list
        // is never "()".
        StringBuffer constraints = new StringBuffer("(");

        for (int i = 0; i < tickets.length; i++) {
            long ticket = tickets[i];

            constraints.append(ticket);

            if (i < tickets.length - 1) {
                constraints.append(", ");
            }
        }

        constraints.append(")");

        // Inner-joins each ticket to its show, price and partner. Seat, seat group, section,
        // receipt and purchase item are left-joined, so tickets without a seat or receipt are
        // still returned with nulls there.
        List<TicketVar> list = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, "
                        + "ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "
                        + "ixshow_tickets.times_printed, ixshow_tickets.p_id, "
                        + "ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, "
                        + "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
                        + "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "
                        + "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, "
                        + "ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                        "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id in "
                        + constraints.toString());

        if (list.size() > 0) {
            // All found tickets go to the printer in one call before any count changes, so if
            // print throws, no ticket is saved with a higher print count.
            PrinterManager.getInstance().getPrinter().print(list);

            for (int i = 0; i < list.size(); i++) {
                TicketVar ticket = list.get(i);

                // Each ticket is updated and saved one at a time; a failure partway leaves the
                // earlier tickets already saved.
                ticket.updateTimesPrinted();
                ticket.save();
            }
        } else {
            // The card held ids but none matched the query; the IN list is added to the message.
            MainFrame.showError("Kunne ikke finne billetter " + constraints, "Ingen billetter");
        }
    }


    @Override
    public void connect() throws Exception {
        reader = new Reader();
        connected = true;
        new Thread(this, "NfcReader").start();
    }

    @Override
    public void disconnect() {
        // Does not interrupt waitForCard(); the loop ends only when the current pass finishes and
        // the flag is read again.
        connected = false;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public static void main(String[] args) {
        NfcReader reader = new NfcReader(null);

    }
}
