/*
 * Refunds ticket sales. Each public entry point gathers the tickets and the total amount, then the
 * main refund method checks the purchase, the tickets, the show time and the remaining refundable
 * balance, and asks the payment server to approve. Only after approval does it write the credit
 * records: a refund receipt entry, a negative sale transaction with a matching payment, and credit
 * tickets grouped under credit purchase items. The original tickets are marked with status A and
 * linked to their credit tickets. Finally the show's sold count is lowered and any seats held by
 * the refunded tickets are unlocked.
 */
package com.dx.ebillett.server;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.net.EBConnect;
import com.dx.net.RemoteObjectRepository;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RemoteRefundImpl implements RemoteRefund {
    /**
     * Core refund: every check runs before the payment server is contacted, and nothing is written
     * locally until the server answers OK, so a rejected request leaves the database untouched.
     */
    public void refund(Ebreceipt ebreceipt, List<TicketVar> ticketVars, float amount, long mappingAgentId, long cashRegisterNumber) throws Exception {
        if (ebreceipt.getStatus() != Ebreceipt.STATUS_OK) {
            throw new Exception("Ikke et gyldig kjøp");
        }
        if (ticketVars == null || ticketVars.size() == 0) {
            throw new Exception("Ingen billetter");
        }

        StringBuffer ticketIds = new StringBuffer();
        // -2 is a sentinel meaning no ticket has been seen yet; only the first ticket's
        // transaction id is kept and used for the credit transaction.
        long transactionId = -2;

        // sjekk at billettene ikke er brukt eller allerede annullert
        for (int i = 0; i < ticketVars.size(); i++) {
            TicketVar ticketVar = ticketVars.get(i);

            if (ticketVar.isUsed()) {
                throw new Exception(String.format("Billett-ID %d er brukt. Ingen annullering utført", ticketVar.getBillettID()));
            }
            if (ticketVar.isAnnulled()) {
                throw new Exception(String.format("Billett-ID %d er tidligere annullert. Ingen annullering utført", ticketVar.getBillettID()));
            }

            if (transactionId == -2) {
                transactionId = ticketVar.getTransactionID();
            }

            // Builds a comma-separated id list for the payment request, e.g. ids 11, 12 and 13
            // become "11,12,13" with no trailing comma.
            ticketIds.append(ticketVar.getID());
            if (i < ticketVars.size() - 1) {
                ticketIds.append(",");
            }
        }

        if (transactionId == -2) {
            throw new Exception("Finner ikke igjen transaksjon");
        }

        // refundering er ikke tillatt i fortid
        Date now = Util.ensureDate(new Date());
        // Loads the show date by the receipt's show id; a missing show row stops the refund before
        // any time comparison.
        List<DefaultDataObject> showList = DataObject.load(DefaultDataObject.class, "select dato from ixshow where frs_id = ?", ebreceipt.getShowID());
        if (showList.size() == 0) {
            throw new Exception("Finner ikke arrangement for salg");
        }
        Date fdato = Util.ensureDate((Date) showList.get(0).getValue("dato"));
        // Dates are compared first, so a refund is rejected once the show's day has passed.
        if (now.compareTo(fdato) > 0) {
            throw new Exception("Kan ikke refundere etter at arrangement har funnet sted.");
        }
        // On the show day itself the current time is compared with the receipt's show time, so
        // refunds stay possible until the start time.
        if (fdato.compareTo(now) == 0) {
            Date time = Util.ensureTime(new Date(), true);
            Date fkl = Util.ensureTime(ebreceipt.getFtidspunkt(), true);
            if (time.compareTo(fkl) > 0) {
                throw new Exception("Kan ikke refundere etter at arrangement har funnet sted.");
            }
        }

        // sjekk at ikke refundert for mye
        List<Ebreceipt> refunds = DataObject.load(Ebreceipt.class, "select * from ebreceipt where ref_id = ?", ebreceipt.getId());
        double saleAmount = ebreceipt.getTotam();
        double refundAmount = 0.0;
        for (int i = 0; i < refunds.size(); i++) {
            Ebreceipt refund = refunds.get(i);
            // Earlier refunds are stored with negative totals, so negating them gives the amount
            // already refunded.
            refundAmount += refund.getTotam() * -1.0;
        }
        // Example: sale 300, one earlier refund of -100, request 250 gives 100 + 250 = 350 > 300,
        // so it is rejected; a request of 200 reaches exactly 300 and passes.
        if (refundAmount + amount > saleAmount) {
            throw new Exception("Kan ikke refundere større beløp enn trukket");
        }

        // sjekk med betalingsserveren
        String paymentHost = Settings.getInstance().getValue("payment_host", "betaling.service.example");
        // The payment host comes from settings with a default, and the request carries partner id,
        // receipt id, amount, ticket count and the ticket id list.
        String url = String.format(paymentHost + "/eb_refund.php?p_id=%d&utref=%d&amount=%s&antall=%d&ticket_ids=%s",
                ebreceipt.getPartnerID(),
                ebreceipt.getId(),
                String.valueOf(amount).replace(',', '.'), // punktum som desimalskille
                ticketVars.size(),
                ticketIds.toString());
        URLConnection connection = IOUtil.openConnection(new URL(url));
        InputStream stream = connection.getInputStream();
        Result result;
        // The stream is closed in finally so it is released even when the XML reply cannot be
        // parsed.
        try {
            result = new Result(stream);
        } finally {
            stream.close();
        }
        // The server's own message becomes the exception text, and since no local records exist
        // yet, nothing needs undoing.
        if (!result.ok) {
            throw new Exception(result.message);
        }

        ArrayList<Long> seatIds = new ArrayList<Long>();

        // lagre til ebreceipt
        ebreceipt.createRefundEntry(ticketVars.size(), amount, mappingAgentId);

        // hovedtransaksjon
        List<SaleTransaction> saleTransactionList = DataObject.load(SaleTransaction.class, "select * from eb_transaksjoner where id = ?", transactionId);
        // This lookup runs after the payment server has approved and the refund receipt entry is
        // written, so failing here leaves those steps in place.
        if (saleTransactionList == null || saleTransactionList.size() == 0) {
            throw new Exception("Finner ikke igjen transaksjon");
        }

        SaleTransaction saleTransaction = saleTransactionList.get(0);
        // The credit transaction carries the negated amount and refers to the original sale
        // transaction.
        SaleTransaction creditTransaction = DataObject.create(SaleTransaction.class, new Object[]{(double) -amount, saleTransaction, ebreceipt.getPartnerID()});
        // The payment mirrors the credit with the same negative amount, recorded as an internet
        // payment.
        DataObject.create(Payment.class, new Object[]{creditTransaction, Payment.PaymentMethod.INTERNET, (double) -amount});

        // sett opp purchase_item
        HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<Long, PurchaseItem>();

        // opprett billetter
        for (int i = 0; i < ticketVars.size(); i++) {
            TicketVar ticketVar = ticketVars.get(i);

            if (ticketVar.isSeatTicket()) {
                seatIds.add(ticketVar.getSeatID());
            }

            // One credit ticket per refunded ticket, tied to the credit transaction and the acting
            // agent.
            TicketVar creditTicket = new TicketVar(ticketVar, mappingAgentId, creditTransaction);
            creditTicket.create(ticketVar.getPartnerID(), 0);

            // Tickets sharing an original purchase item share one credit item, held in the map
            // keyed by the original item id.
            PurchaseItem creditPurchaseItem = purchaseItemMap.get(ticketVar.getPurchaseItemID());
            if (creditPurchaseItem == null) {
                creditPurchaseItem = PurchaseItem.createCreditItem(ticketVar.getPurchaseItemID());
                creditPurchaseItem.setCount(0);
                purchaseItemMap.put(ticketVar.getPurchaseItemID(), creditPurchaseItem);
            }

            if (creditPurchaseItem != null) {
                // Each ticket lowers the count by one, so a credit item covering three tickets
                // ends at -3.
                creditPurchaseItem.setCount(creditPurchaseItem.getCount() - 1);
                creditPurchaseItem.save();
                creditTicket.setPurchaseItemID(creditPurchaseItem.getID());
                creditTicket.save();
            }

            // annuller originalbilletten
            ticketVar.setRefID(creditTicket.getID());
            // The original ticket points to its credit ticket and gets status A; the loader in the
            // receipt-based refund only selects tickets whose status is null, so these are not
            // offered again.
            ticketVar.setStatus("A");
            ticketVar.save();

            // The register number is set after the credit ticket already exists, which needs a
            // second save.
            creditTicket.setCashRegisterNumber(cashRegisterNumber);
            creditTicket.save();
        }

        // reduser solgt antall
        Database.execute("update ixshow_sale set solgt_antall = solgt_antall - ? where ixshow_id = ?", ticketVars.size(), ebreceipt.getShowID());

        // lås opp seter
        if (seatIds.size() > 0) {
            // Seats are unlocked only for seat tickets collected in the loop above; the sold count
            // update before it covers every ticket.
            List<Seat> seats = loadSeats(seatIds);
            SeatTransaction.unlockSeats(seats, ebreceipt.getShowID(), null, false);
        }
    }

    /**
     * Builds one IN query from the numeric seat ids, e.g. [5, 9] gives "id in (5,9)".
     */
    private List<Seat> loadSeats(List<Long> seatIds) throws DatabaseException {
        StringBuffer buf = new StringBuffer("select * from Sete where id in (");
        for (int i = 0; i < seatIds.size(); i++) {
            Long id = seatIds.get(i);
            buf.append(id);
            if (i < seatIds.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(")");
        return DataObject.load(Seat.class, buf.toString());
    }

    /**
     * Refunds every open ticket on a receipt: the query selects only tickets with a positive
     * quantity and a null status.
     */
    @Override
    public void refund(Ebreceipt ebreceipt, long mappingAgentId, long cashRegisterNumber) throws Exception {
        List<TicketVar> ticketVars = DataObject.load(
                TicketVar.class,
                "select " +
                    "ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, " +
                    "ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, " +
                    "ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, " +
                    "ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, " +
                    "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                    "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                    "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, " +
                    "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, " +
                    "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
                    "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, " +
                    "Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, " +
                    "ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, " +
                    "Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id " +
                "from ixshow " +
                        "left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
                    "ixshow_prices, ixpartner, " +
                        "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                           "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                           "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                           "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                           "left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id "+
                "where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id " +
                    "and ixshow_tickets.price_id = ixshow_prices.price_id " +
                    " and ebreceipt_id = ? and ixshow_tickets.antall > 0 and ixshow_tickets.status is null",
                ebreceipt.getId()
                );

        // The refund amount is the sum of the selected tickets' prices; with no tickets it stays 0
        // and the core method then rejects the empty list.
        float amount = 0.0f;
        for (int i = 0; i < ticketVars.size(); i++) {
            TicketVar ticketVar = ticketVars.get(i);
            amount += ticketVar.getPrice();
        }
        refund(ebreceipt, ticketVars, amount, mappingAgentId, cashRegisterNumber);
    }

    @Override
    public void refund(List<TicketVar> ticketVars, long mappingAgentId, long cashRegisterNumber) throws Exception {
        // Same -2 sentinel: the first ticket fixes the receipt id, and any ticket on a different
        // receipt aborts the whole refund.
        long ebreceiptId = -2;
        float amount = 0.0f;
        for (int i = 0; i < ticketVars.size(); i++) {
            TicketVar ticketVar = ticketVars.get(i);
            if (ebreceiptId == -2 || ebreceiptId == ticketVar.getEbreceiptID()) {
                ebreceiptId = ticketVar.getEbreceiptID();
            } else {
                throw new Exception("Billetter tilhører ikke samme transaksjon");
            }
            amount += ticketVar.getPrice();
        }
        // A receipt id of 0 marks tickets that have no e-ticket receipt, which this refund path
        // does not handle.
        if (ebreceiptId == 0) {
            throw new Exception("Ikke ebilletter");
        }

        // The receipt is reloaded by id so the core method works with its stored status, show and
        // totals.
        List<Ebreceipt> ebreceiptList = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", ebreceiptId);
        if (ebreceiptList == null || ebreceiptList.size() == 0) {
            throw new Exception("Finner ikke igjen transaksjon");
        }
        Ebreceipt ebreceipt = ebreceiptList.get(0);
        refund(ebreceipt, ticketVars, amount, mappingAgentId, cashRegisterNumber);
    }

    /**
     * Runs a full receipt refund from the command line with fixed receipt, agent and register ids.
     */
    public static void main(String[] args) throws Exception {
		long ebreceiptId = 4015590;
		long mappingAgentId = 133;
		long cashRegisterNumber = 12;

		// Both setup calls come before the database load that follows.
		RemoteObjectRepository.getInstance();
		EBConnect.initialize();

		List<Ebreceipt> ebreceiptList = DataObject.load(Ebreceipt.class,"select * from ebreceipt where id = ?",ebreceiptId);
		if(ebreceiptList.size() > 0){
            RemoteRefundImpl imp = new RemoteRefundImpl();
			imp.refund(ebreceiptList.get(0),mappingAgentId,cashRegisterNumber);
		}
		// Exits explicitly so the process ends once the refund finishes or the receipt is not
		// found.
		System.exit(0);
	}

    /**
     * Holds the payment server's verdict: an ok flag and a message.
     */
    private class Result {
        boolean ok;
        String message;

        /**
         * Parses the reply as XML and reads two attributes of the root element.
         */
        public Result(InputStream stream) throws DocumentException, IOException, SAXException {
            SAXReader reader = new SAXReader();
            // ingen DOCTYPE/eksterne entiteter i svaret
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The DOCTYPE feature is set before reading, so a reply that declares a DOCTYPE fails
            // to parse instead of being processed.
            Document doc = reader.read(stream);
            Element root = doc.getRootElement();

            // Only the exact status value OK counts as approval; any other value becomes a failure
            // carrying the message attribute.
            ok = root.attributeValue("status").equals("OK");
            message = root.attributeValue("message");
        }
    }
}
