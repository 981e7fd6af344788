/*
 * Handles a number scanned through a keyboard wedge by looking it up among the shows selected in
 * the shared ShowContainer, then admitting the ticket or reporting why it cannot be used. Each
 * scan starts a worker thread that shows a loading page and builds one of two SQL queries, chosen
 * by the first selected show's isDxCustomer flag. It then loads TicketVar rows for the partner in
 * the current access token. If nothing matches, it retries on the internal id column using the
 * scanned number minus its last digit. A used or cancelled ticket opens an error dialog with a
 * details link; any other ticket is marked used and saved, possibly after a yes/no prompt.
 */
package com.dx.ebillett.scanner;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.SearchEbillettResultDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Its only state is the ShowContainer, and the selection is read again on every scan, so changing
 * the selected shows affects the next scan.
 */
public class KeyboardWedgeScannerListener implements WedgeScannerListener {
    private ShowContainer showContainer;

    public KeyboardWedgeScannerListener(ShowContainer showContainer) {
        this.showContainer = showContainer;
    }

    /**
     * The id must be a decimal number, because Long.valueOf runs on the caller's thread before any
     * other check and throws NumberFormatException otherwise.
     */
    @Override
    public void scan(String id) {
        final long ticketID = Long.valueOf(id);

        // With no selected show the scan is dropped without a message, a thread or a loading page.
        if (showContainer.getSelectedShow() == null) {
            return;
        }

        // Every scan gets a new thread, so the caller returns at once while the queries and the
        // save run in the background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loading page opens before both queries and is disposed in the finally
                    // block, so it closes whether a ticket is found, none is found or the database
                    // throws.
                    LoadingPage.getInstance().showLoading("Henter billett");

                    String showConstraint;
                    String sql;
                    // Only the first selected show picks the branch, but both branches filter on
                    // every selected show. DX-customer shows are matched on ixshow.arr_nr and
                    // others on ixshow_tickets.show_id.
                    if (showContainer.getSelectedShow().isDxCustomer()) {
                        // The comma goes after every item but the last. For shows with arrnr 12
                        // and 34 this builds "and ixshow.arr_nr in (12,34)".
                        StringBuffer buffer = new StringBuffer("and ixshow.arr_nr in (");
                        List<Show> shows = showContainer.getSelectedShows();
                        for (int i = 0; i < shows.size(); i++) {
                            Show show = shows.get(i);
                            buffer.append(show.getArrnr());
                            if (i < shows.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        buffer.append(")");
                        showConstraint = buffer.toString();

                        // In this query ebreceipt is an inner join matched on both the ticket's
                        // ebreceipt_id and the show's arr_nr, so a ticket without such a receipt
                        // is not found. The price comes from ixshow_prices through stdprice_id,
                        // and info_bsalg is selected as an empty string.
                        sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel," +
                                " ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
                                " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, '' as info_bsalg," +
                                " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no," +
                                " ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                " ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id," +
                                " ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id," +
                                " ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost," +
                                " used_date_time, ixshow_tickets.reservasjon_detail_id," +
                                " ixshow_tickets.purchase_item_id, ixshow_tickets.transaksjons_id," +
                                " ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name," +
                                " Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
                                " ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato," +
                                " ixshow_tickets.purchase_item_id, purchase_item.purchase_id" +

                                " from ixshow, ixshow_prices, ixpartner," +
                                " (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id)" +
                                " left join Seatgroup on Sete.group_id = Seatgroup.id)" +
                                " left join Seksjon on Sete.seksjon_id = Seksjon.id) left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id," +
                                "ebreceipt" +

                                " where ixshow_tickets.p_id = ixpartner.partner_id" +
                                " and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id" +
                                " and ixshow_prices.arr_nr_dx = ebreceipt.arr_nr" +
                                " and ixshow_prices.partner_id = ixshow_tickets.p_id" +
                                " and ebreceipt.arr_nr = ixshow.arr_nr" +
                                " and ebreceipt.id = ixshow_tickets.ebreceipt_id" +
                                " and ixshow_tickets.p_id = ixshow.p_id " +
                                " and ixshow_tickets.p_id = ? and ixshow_tickets.ticket_id = ? " + showConstraint;
                    } else {
                        // This builds the same kind of list from show ids, e.g. "and
                        // ixshow_tickets.show_id in (5,7)".
                        StringBuffer buffer = new StringBuffer("and ixshow_tickets.show_id in (");
                        List<Show> shows = showContainer.getSelectedShows();
                        for (int i = 0; i < shows.size(); i++) {
                            Show show = shows.get(i);
                            buffer.append(show.getShowID());
                            if (i < shows.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        buffer.append(")");
                        showConstraint = buffer.toString();

                        // Here the price is the ticket's own column and ixshow_prices is matched
                        // by price_id. ebreceipt, ixshow_sale and purchase_item are left joins, so
                        // a ticket with no receipt or sale row still loads, with nulls in those
                        // columns.
                        sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel," +
                                " ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
                                " ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg," +
                                " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no," +
                                " ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                " ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id," +
                                " ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id," +
                                " ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost," +
                                " used_date_time, ixshow_tickets.reservasjon_detail_id," +
                                " ixshow_tickets.transaksjons_id," +
                                " ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name," +
                                " Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
                                " ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato," +
                                " ixshow_tickets.purchase_item_id, purchase_item.purchase_id" +

                                " from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id" +
                                ", ixshow_prices, ixpartner," +
                                " (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id)" +
                                " left join Seatgroup on Sete.group_id = Seatgroup.id)" +
                                " left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
                                " left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id" +

                                " where ixshow_tickets.p_id = ixpartner.partner_id" +
                                " and ixshow_tickets.show_id = ixshow.frs_id" +
                                " and ixshow_tickets.price_id = ixshow_prices.price_id " +
                                " and ixshow_tickets.p_id = ? and ixshow_tickets.ticket_id = ? " + showConstraint;
                    }

                    // The placeholders bind, in order, the partner id from the access token and
                    // the scanned number as ticket_id. Only the first returned row is used below.
                    List<TicketVar> tickets = DataObject.load(TicketVar.class, sql, Long.valueOf(Connection.getInstance().getAccessToken().getPartnerID()), Long.valueOf(ticketID));
                    // The ticketID > 9 test means the number has at least two digits, so dropping
                    // one still leaves a number to parse.
                    if (tickets.size() == 0 && ticketID > 9) {
                        // Retry by internal ticket id: the scanned number without its last digit
                        String strTicketId = String.valueOf(ticketID);
                        // For example, a scan of 10004237 becomes 1000423.
                        strTicketId = strTicketId.substring(0, strTicketId.length() - 1);

                        // This uses the non-DX query shape but matches ixshow_tickets.id instead
                        // of ticket_id. It appends the showConstraint built above, so after the DX
                        // branch the filter is on ixshow.arr_nr, which this query can still reach
                        // through ixshow.
                        sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel," +
                                " ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
                                " ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg," +
                                " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no," +
                                " ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                " ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id," +
                                " ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id," +
                                " ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost," +
                                " used_date_time, ixshow_tickets.reservasjon_detail_id," +
                                " ixshow_tickets.transaksjons_id," +
                                " ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name," +
                                " Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
                                " ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato," +
                                " ixshow_tickets.purchase_item_id, purchase_item.purchase_id" +

                                " from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id" +
                                ", ixshow_prices, ixpartner," +
                                " (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id)" +
                                " left join Seatgroup on Sete.group_id = Seatgroup.id)" +
                                " left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
                                " left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id" +

                                " where ixshow_tickets.p_id = ixpartner.partner_id" +
                                " and ixshow_tickets.show_id = ixshow.frs_id" +
                                " and ixshow_tickets.price_id = ixshow_prices.price_id " +
                                " and ixshow_tickets.p_id = ? and ixshow_tickets.id = ? " + showConstraint;


                        tickets = DataObject.load(TicketVar.class, sql, Long.valueOf(Connection.getInstance().getAccessToken().getPartnerID()), Long.valueOf(strTicketId));
                    }

                    // Even when the retry ran, the error names the full scanned number.
                    if (tickets.size() == 0) {
                        GuiUtil.showError("Kunne ikke finne billett " + ticketID, "Ingen billett");
                    } else {
                        // The checks run in order: used, then cancelled, then admit. A ticket that
                        // is both used and cancelled is therefore reported as used.
                        TicketVar ticket = tickets.get(0);
                        if (ticket.isUsed()) {
                            Toolkit.getDefaultToolkit().beep();
                            // Only this case beeps before the dialog. The number is padded with
                            // '0' to 8 places, and the time it was used is shown in bold when one
                            // is stored.
                            new ErrorDialog("Billett registrert", "Billett " + TextUtil.format(ticketID, '0', 8) + (ticket.getUsedDateTime() == null ? " er allerede registrert" : " <b>ble registrert brukt " + TextUtil.format(ticket.getUsedDateTime()) + "</b>"), ticket);
                        } else if (ticket.getStatus().equals("A") || ticket.getAntall() < 0) {
                            new ErrorDialog("Billett annullert", "Billett " + TextUtil.format(ticketID, '0', 8) + " <b>er annullert</b>", ticket);
                        } else {

                            boolean slippInn = true;
                            // fast-scan defaults to true when unset, so tickets are admitted
                            // without a prompt. When it is false, any answer but Yes, including
                            // closing the prompt, leaves the ticket unchanged.
                            if (!Settings.getInstance().getValueAsBoolean("fast-scan", true)) {
                                if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), generateText(ticket), "Slipp inn?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                    slippInn = false;
                                }
                            }

                            if (slippInn) {
                                // Here the beep confirms admission. The ticket is then flagged
                                // used and saved, and a save failure reaches the DatabaseException
                                // handler.
                                Toolkit.getDefaultToolkit().beep();
                                ticket.setUsed(true);
                                ticket.save();
                            }
                        }
                    }
                } catch (DatabaseException e) {
                    // Failures from either load or from the save end up here and are shown with
                    // the exception. The loading page is still disposed by the finally block.
                    MainFrame.showError(e.getMessage(), "Kunne ikke finne billett", e);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * Builds the HTML text for the admission prompt from antall, the show and timesPrinted,
     * passing each count to TextUtil.multi with its word. The reprint note appears only when
     * timesPrinted is above zero; with 0 it is left out.
     */
    private String generateText(TicketVar ticket) {
        int timesPrinted = ticket.getTimesPrinted();
        String s = "";
        if (timesPrinted > 0) {
            s = "<br>MERK: Billetten er skrevet ut " + timesPrinted + " " + TextUtil.multi("gang", timesPrinted) + " tidligere";
        }

        return "<html>Fant " + ticket.getAntall() + " " + TextUtil.multi("billett", ticket.getAntall()) + " til " + ticket.getShow() + s + "</html>";
    }

    /**
     * JOptionPane.createDialog returns a modal dialog, and it is shown from the constructor, so
     * building one blocks the worker thread until the user closes it.
     */
    private class ErrorDialog extends JOptionPane {
        public ErrorDialog(String title, String message, final TicketVar ticket) throws HeadlessException {
            setOptions(new Object[]{"OK"});
            setMessageType(ERROR_MESSAGE);

            // The dialog is created before the message panel so the details link can parent the
            // search dialog to it.
            final JDialog dialog = createDialog(GuiUtil.getMainFrame(), title);

            HtmlPanel messagePanel = new HtmlPanel();
            messagePanel.setOpaque(false);
            // The action name "details" must match the href in the text below. Clicking the link
            // opens SearchEbillettResultDialog for the ticket's billett id on top of this dialog.
            messagePanel.registerAction("details", new LinkListener() {
                @Override
                public void activated(String name, String... args) {
                    new SearchEbillettResultDialog(dialog, ticket.getBillettID()).display();
                }

                @Override
                public String getDescription(String[] args) {
                    return "Se detaljer";
                }
            });
            // The message is inserted into the HTML as given, which is how the callers' bold tags
            // render, and it is followed by the sentence with the details link.
            messagePanel.setText(String.format("<html><body>%s. Trykk <a href=\"details\">Her</a> for flere detaljer.", message));

            // The panel is set after createDialog, so pack sizes the dialog to the HTML content
            // before it is centred and shown.
            setMessage(messagePanel);
            dialog.pack();
            GuiUtil.center(dialog);
            dialog.setVisible(true);
        }
    }
}
