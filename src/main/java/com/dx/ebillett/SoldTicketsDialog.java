/*
 * Shows a modal dialog where the user picks an electronic receipt in the left table. The tickets
 * on that receipt are loaded in a background task into the right table. When every loaded ticket
 * is valid, all of them are preselected. The selected tickets are then passed to the
 * SoldTicketAction given to the constructor. The fields model, table and btnDoIt are shared by the
 * loading, selection and action paths, and the button's enabled state is what lets the action run.
 * A static helper, getCreditCardTickets, finds the current partner's tickets by the trailing
 * digits of a card number.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SoldTicketsDialog extends JDialog implements ListSelectionListener, SecureObject, ActionListener {
    /**
     * Enter key events are dropped here, before JTable's own handling. Without this, Enter would
     * move the selection down one row and so change which tickets the action receives.
     */
    private DXTable table = new DXTable() {
        @Override
        protected void processKeyEvent(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') {
                return;
            }
            super.processKeyEvent(e);
        }
    };
    private JButton btnDoIt;
    private SoldTicketAction action;
    private Model model;
    private DXTable receiptTable;
    private EbreceiptModel receiptModel;

    /**
     * Because the dialog is modal, the setVisible(true) at the end blocks. The constructor only
     * returns after the dialog has been disposed.
     */
    public SoldTicketsDialog(final SoldTicketAction action, List<Ebreceipt> receipts) throws HeadlessException {
        super(MainFrame.getMainFrame(), "Kjøpte billetter", true);
        this.action = action;
        model = new Model();
        table.setModel(model);
        table.configureColumn(0, "ID", 60);
        table.configureColumn(1, "Tittel", 120);
        table.configureColumn(2, "Kategori", 120);
        table.configureColumn(3, "Status", 60);
        table.configureColumn(4, "utref", 120);
        table.configureColumn(5, "ccvn", 120);
        table.getSelectionModel().addListSelectionListener(this);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Container contentPane = getContentPane();
        JPanel centerPanel = new JPanel(new SplitLayout(true, 0.4f));
        centerPanel.add(new StripedScrollPane(table),"RIGHT");

        receiptModel = new EbreceiptModel();
        receiptModel.addAll(receipts);
        receiptTable = new DXTable(receiptModel);
        receiptTable.configureColumn(0,"Kjøpt",60);
        receiptTable.configureColumn(1,"KL",60);
        receiptTable.configureColumn(2,"Arrangement",200);
        receiptTable.configureColumn(3,"#",40);
        receiptTable.configureColumn(4,"CCVN",100);
        receiptTable.configureColumn(5,"Epost",200);
        receiptTable.configureColumn(6,"Mobil",120);
        // Events fired while a selection is still being adjusted are skipped. This means tickets
        // are fetched once per final receipt choice, not once per intermediate change.
        receiptTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) return;
                select(receiptModel.get(receiptTable.getSelectedRow()));
            }
        });
        centerPanel.add(new StripedScrollPane(receiptTable),"LEFT");
        contentPane.setLayout(new BorderLayout());
        contentPane.add(centerPanel,BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton btnLukk = new JButton("Lukk");
        btnLukk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        buttonPanel.add(btnLukk);
        // The action button takes its label from the action. It stays disabled until
        // selectValidRows or valueChanged find a non-empty selection in which every row is valid.
        btnDoIt = new JButton(action.getName());
        btnDoIt.setEnabled(false);
        btnDoIt.addActionListener(this);
        buttonPanel.add(btnDoIt);
        // As the root pane's default button, btnDoIt is the button Enter activates in the dialog.
        // The ticket table swallows Enter itself, though.
        getRootPane().setDefaultButton(btnDoIt);
        contentPane.add(buttonPanel,BorderLayout.SOUTH);
        setSize(900,600);
        GuiUtil.centerOn(this,MainFrame.getMainFrame());
        btnDoIt.setEnabled(false);
        setVisible(true);
    }

    /**
     * The ticket table is cleared first, so a previous receipt's tickets disappear even when
     * receipt is null and nothing is loaded. The query runs inside a RunnableDialog task. Its
     * result is added to the model through invokeLater, so the table model is only changed on the
     * Swing event thread.
     */
    private void select(Ebreceipt receipt) {
        model.clear();
        if (receipt != null) {
            new RunnableDialog(this, "Henter", "Henter billetter", new RunnableTask() {
                public void run() {
                    try {
                        // The query joins each ticket to its show, price and partner rows. Seat,
                        // seat group, section, receipt and purchase item are left-joined, so they
                        // may be null. Rows are limited to the chosen receipt's id, which is
                        // passed as a bound parameter.
                        final List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.ebreceipt_id = ?",receipt.getId());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.addAll(buildEntries(tickets));
                                selectValidRows();
                            }
                        });
                    } catch (DatabaseException e) {
                        // If the query fails, nothing is added to the model. The ticket table
                        // stays empty and the error is shown.
                        GuiUtil.showError(e);
                    }
                }
            },true);
        }
    }

    /**
     * Only a KEY_TYPED Enter that has not been consumed triggers doIt, and only while btnDoIt is
     * enabled. Unlike the button path, this does not dispose the dialog.
     */
    protected void processKeyEvent(KeyEvent e) {
        if (!e.isConsumed() && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') && e.getID() == KeyEvent.KEY_TYPED) {
            if (btnDoIt.isEnabled()) doIt();
        }
    }

    /**
     * Any exception from the action is shown to the user, and the dialog stays open.
     */
    private void doIt() {
        try {
            action.doIt(getSelectedTickets());
        } catch (Exception e) {
            GuiUtil.showError(e);
        }
    }

    /**
     * Selection here is all-or-nothing. For example, with three tickets where one is used,
     * validRows becomes false: no row is selected and the button is disabled. With three valid
     * tickets, rows 0 to 2 are selected. With zero tickets the button stays disabled because of
     * the row count check.
     */
    private void selectValidRows() {
        table.clearSelection();
        boolean validRows = true;
        for (int i = 0; i < model.getRowCount();i++) {
            Entry entry = model.get(i);
            if (!entry.isValid()) {
                validRows = false;
                break;
            }
        }
        if (validRows) {
            // Selecting rows fires valueChanged, which also sets the button. The setEnabled call
            // after this line has the final say.
            table.getSelectionModel().addSelectionInterval(0,model.getRowCount()-1);
        }
        btnDoIt.setEnabled(validRows && model.getRowCount() > 0);
    }

    /**
     * Each selected row index is looked up directly in the model. Tickets come back in the order
     * of getSelectedRows.
     */
    private ArrayList<TicketVar> getSelectedTickets() {
        ArrayList<TicketVar> entries = new ArrayList<TicketVar>();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            entries.add(model.get(rows[i]).ticket);
        }
        return entries;
    }

    private TicketVar getSelectedTicket() {
        return model.get(table.getSelectedRow()).ticket;
    }

    /**
     * Wraps each ticket in an Entry, keeping the query's row order.
     */
    private List<Entry> buildEntries(List<TicketVar> tickets) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < tickets.size() ; i++) {
            TicketVar ticket = tickets.get(i);
            entries.add(new Entry(ticket));
        }
        return entries;
    }

    /**
     * The button is enabled only when at least one row is selected and every selected row is
     * valid. For example, if rows 0 and 2 are selected and row 2 is used, the loop disables the
     * button and returns.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        btnDoIt.setEnabled(table.getSelectedRowCount() > 0);
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            if (!model.get(row).isValid()) {
                btnDoIt.setEnabled(false);
                return;
            }
        }

    }

    public int getAuthorizationLevel() {
        return 3;
    }

    public String getDescription() {
        return "Slipp inn";
    }

    /**
     * The button path always disposes the dialog through finally, even after an action failure has
     * been reported.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            action.doIt(getSelectedTickets());
        } catch (Exception e1) {
            MainFrame.showError(this, e1.getMessage(), "Feil oppstod", e1);
        } finally {
            dispose();
        }
    }

    /**
     * Matches card numbers ending with ccPrefix (LIKE '%' + ccPrefix), limited to shows of the
     * connected partner. A non-null constraint is appended to the SQL text as is. The result can
     * be null when the user cancels the narrowing prompt, an empty list, or a list of tickets that
     * all share one card number or start with the entered digits.
     */
    public static List<TicketVar> getCreditCardTickets(String ccPrefix, String constraint) throws DatabaseException {
        List<TicketVar> soldTickets = DataObject.load(TicketVar.class,"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id and ixshow.p_id = ? and ixshow_tickets.c_no like ?"+(constraint!=null?constraint:""),
                Connection.getInstance().getPartner().getPartnerID(), "%"+ccPrefix);
        if (soldTickets.size() > 0) {
            // The first ticket's card number is the reference. Any other number means the suffix
            // matched more than one card.
            String c_no = soldTickets.get(0).getCreditCardNumber();
            boolean difference = false;
            for (int i = 0; i < soldTickets.size(); i++) {
                TicketVar ticketVar = soldTickets.get(i);
                if (!ticketVar.getCreditCardNumber().equals(c_no)) {
                    difference = true;
                    break;
                }
            }
            if (difference) {
                // The prompt asks for the first six digits of the card. The user's input is used
                // as a prefix to keep only tickets whose card number starts with it.
                SimpleInputDialog firstDigitInput = new SimpleInputDialog(MainFrame.getMainFrame(), "Flere match", "Sifrene matcher flere ulike kredittkort. Oppgi 6 første siffer");
                String firstDigits = firstDigitInput.getInput();
                // Returning null when the user cancels or enters nothing sets this case apart from
                // an empty list, which means no match.
                if (firstDigits == null || firstDigits.length() == 0) return null;
                ArrayList<TicketVar> washed = new ArrayList<TicketVar>();
                for (int i = 0; i < soldTickets.size(); i++) {
                    if (soldTickets.get(i).getCreditCardNumber().startsWith(firstDigits)) washed.add(soldTickets.get(i));
                }
                // The list returned by the query is refilled in place with the filtered tickets.
                soldTickets.clear();
                soldTickets.addAll(washed);
            }
        } else {
            // When a six-character prefix finds nothing, the search is retried with its last four
            // characters, so "123456" is retried as "3456". The retry cannot recurse again,
            // because a four-character prefix does not have length 6.
            if (ccPrefix.length() == 6) {
                return getCreditCardTickets(ccPrefix.substring(2),constraint);
            }
        }
        return soldTickets;
    }

    /**
     * Its six columns match the headers set on table in the constructor. Column 5, the card
     * number, is served by the default branch.
     */
    private class Model extends DXAbstractTableModel<Entry> {
        public int getColumnCount() {
            return 6;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            switch (columnIndex) {
                case 0 : return TextUtil.format(entry.ticket.getBillettID(),'0', 9);
                case 1 : return entry.show;
                case 2 : return entry.category;
                // A ticket that is both used and annulled shows "Brukt", because the used check
                // comes first. A valid ticket shows an empty status.
                case 3 : {
                    if (entry.ticket.isUsed()) return "Brukt";
                    if (entry.ticket.isAnnulled()) return "Annullert";
                    return "";
                }
                case 4 : return entry.ticket.getEbreceiptID();
                default : return entry.ticket.getCreditCardNumber();
            }
        }
    }

    /**
     * Show title and category are copied from the ticket when the Entry is built. The ticket
     * itself is kept for the action and for the validity and status checks.
     */
    private static class Entry {
        String show;
        String category;
        TicketVar ticket;
        public Entry(TicketVar ticket) {
            this.ticket = ticket;
            show = ticket.getShow();
            category = ticket.getKategori();
        }

        public String toString() {
            int timesPrinted = ticket.getTimesPrinted();
            // The reprint suffix is added only when the ticket has been printed at least once. For
            // a ticket never printed, the text is just show, count and category.
            return show+", "+ticket.getAntall()+" "+category+(timesPrinted>0?" (reprint "+timesPrinted +" "+TextUtil.multi("gang",timesPrinted)+")":"");
        }

        /**
         * Validity means the ticket is neither used nor annulled. This rule controls both the
         * automatic preselection and whether the action button is enabled.
         */
        public boolean isValid() {
            return !ticket.isUsed() && !ticket.isAnnulled();
        }
    }

    /**
     * Backs the receipt table with seven columns in the order of the constructor's headers. Date
     * and time are formatted through TextUtil, and the mobile number is served by the default
     * branch.
     */
    private class EbreceiptModel extends DXAbstractTableModel<Ebreceipt> {
        public int getColumnCount() {
            return 7;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Ebreceipt receipt = data.get(rowIndex);
            switch (columnIndex) {
                case 0 : return TextUtil.formatDate(receipt.getDato());
                case 1 : return TextUtil.formatTime(receipt.getTidspunkt());
                case 2 : return receipt.getShow();
                case 3 : return receipt.getAntall();
                case 4 : return receipt.getCc();
                case 5 : return receipt.getMailAddr();
                default : return receipt.getMobileNumber();
            }
        }
    }
}
