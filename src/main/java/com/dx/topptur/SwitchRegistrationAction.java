/*
 * Moves a participant's registration for the current show to another person, then reprints it. A
 * caller passes the person to drop through setPerson, which also enables the action.
 * actionPerformed opens a modal picker whose table model loads the partner's participants on a
 * background thread and fills itself on the Swing event thread. When the user confirms a row, a
 * task runs under a progress dialog. It finds the dropped person's ticket, rewrites its owner and
 * contact fields, and prints either a punch card or the reloaded ticket, depending on the state of
 * ChangePrintAction.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SwitchRegistrationAction extends GenericAction {
    /**
     * Person whose ticket is handed over to someone else; setPerson disables the action while this
     * is null.
     */
    private Person toDrop;
    /**
     * Short locale date format that the picker model uses for the birth-date column.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    public SwitchRegistrationAction() {
        super("Overfør billett", "Overfør billett", ImageLoader.loadImageIcon("icons", "arrow_switch.png"));
        // Starts disabled until setPerson supplies someone to drop.
        setEnabled(false);
    }

    public void setPerson(Person person) {
        this.toDrop = person;
        setEnabled(person != null);
    }

    public void actionPerformed(ActionEvent e) {
        // A new dialog, and with it a new model and a new person query, is built on every
        // invocation, so the list reflects the database at the moment the action fires.
        Dialog dialog = new Dialog();
        // display blocks until the modal dialog closes. It is true only when OK was pressed with a
        // row selected; otherwise nothing is changed.
        if (dialog.display()) {
            // Drop this person, switch to the other
            final Person person = dialog.getSelectedPerson();

            new RunnableDialog(GuiUtil.getMainFrame(), "Bytter", "Bytter", new RunnableTask() {
                public void run() {
                    Show show = TopTourShowManager.getInstance().getShow();
                    // With no current show the task ends silently, without any error message.
                    if (show != null) {
                        try {
                            // Loads the dropped person's tickets for the current show, joined with
                            // show, price, partner, seat and receipt data so that a row can be
                            // printed as it is.
                            List<TicketVar> tickets =
                                DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.person_id = ?", show.getShowID(), toDrop.getId());
                            // No ticket for that person in this show: report it and leave the
                            // database untouched.
                            if (tickets.size() == 0) {
                                GuiUtil.showError(String.format("Finner ingen påmelding for %s", toDrop.getName()), "Finner ikke");
                            } else {
                                // Only the first matching ticket is moved; any further rows for
                                // the same person in this show stay with them.
                                TicketVar ticket = tickets.get(0);
                                // Reassigns the ticket row to the chosen person and overwrites the
                                // stored participant name, phone and e-mail with that person's
                                // values, so any printout carries the new holder.
                                Database.execute("update ixshow_tickets set person_id = ?, deltaker_navn = ?, deltaker_telefon = ?, deltaker_epost = ? where id = ?", person.getId(), person.getName(), person.getTelephone(), person.getEmail(), ticket.getID());
                                // The toggle state of ChangePrintAction picks the printout: when
                                // selected, a punch card is printed; otherwise the full ticket is.
                                if (loadAction(ChangePrintAction.class).isSelected()) {
                                    // Print punch card
                                    String sql =
                                        "select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, ixshow_tickets.used" +
                                            " from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.id = ?";
                                    // The ticket is read again, joined with its person, after the
                                    // update, so the card shows the new holder; get(0) expects the
                                    // join to find the row.
                                    RegistrationTicket registrationTicket = DataObject.load(RegistrationTicket.class, sql, ticket.getID()).get(0);
                                    PrinterManager.getInstance().
                                           getPrinter().
                                           print(Arrays.asList(new Klippekort[] { new Klippekort(registrationTicket) }));
                                } else {
                                    // The ticket loaded before the update still carries the old
                                    // holder's fields, so it is fetched again by database id
                                    // before it is printed.
                                    ticket = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id = ?", ticket.getID()).get(0);
                                    PrinterManager.getInstance().
                                           getPrinter().
                                           print(Arrays.asList(new TicketVar[] { ticket }));
                                }
                            }
                        } catch (DatabaseException e) {
                            // Failures are only reported. An update that ran before the failure,
                            // for example when printing then throws, stays in the database.
                            GuiUtil.showError(e);
                        } catch (Exception e) {
                            GuiUtil.showError(e);
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Modal person picker. cancelled starts true, so closing the window any way other than OK
     * counts as a cancel.
     */
    private class Dialog extends JDialog implements ActionListener {
        private boolean cancelled = true;
        private Model model = new Model();
        private SearchAndSortTable table = new SearchAndSortTable(model);
        private JButton btnOK = new JButton("OK");

        /**
         * Builds a five-column table inside a striped scroll pane with OK and Avbryt buttons below
         * it; both buttons share this dialog as their listener.
         */
        private Dialog() throws HeadlessException {
            super(GuiUtil.getMainFrame(), true);
            table.configureColumn(0, "Fornavn", 150);
            table.configureColumn(1, "Etternavn", 150);
            table.configureColumn(2, "F.Dato", 150);
            table.configureColumn(3, "Addresse", 150);
            table.configureColumn(4, "Poststed", 150);
            Container content = getContentPane();
            content.setLayout(new BorderLayout());
            content.add(new StripedScrollPane(table), BorderLayout.CENTER);
            JPanel pnlButtons = new JPanel(new FlowLayout());
            pnlButtons.add(btnOK);
            JButton btnCancel = new JButton("Avbryt");
            pnlButtons.add(btnCancel);
            content.add(pnlButtons, BorderLayout.SOUTH);
            btnOK.addActionListener(this);
            btnCancel.addActionListener(this);
        }

        /**
         * setVisible(true) on a modal dialog returns only after dispose, so the result is computed
         * once the user has chosen.
         */
        public boolean display() {
            setSize(600, 600);
            GuiUtil.center(this);
            setVisible(true);
            return !cancelled && table.getSelectedRow() >= 0;
        }

        /**
         * Meant to be called only after display returned true; otherwise there may be no selected
         * row to look up.
         */
        public Person getSelectedPerson() {
            return model.get(table.getOrigSelectedRow());
        }

        /**
         * Any button closes the dialog; only the OK button clears cancelled.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == btnOK) cancelled = false;
            dispose();
        }
    }

    /**
     * Table model over Person rows. The rows arrive asynchronously, so the table can be empty when
     * the dialog first shows and fill in while it is already visible.
     */
    private class Model extends DXAbstractTableModel<Person> {
        private Model() {
            // Fetch data from the database in background
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Selects participants of the logged-in partner in category
                        // TopTourConstants.DELTAKER_KATEGORI_ID, sorted by first name and then
                        // last name.
                        final List<Person> persons = DataObject.load(Person.class, "select * from person where partner_id = ? and kategori_id = ? order by fornavn, etternavn", Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID);
                        // Load all persons
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                addAll(persons);
                            }
                        });
                    } catch (DatabaseException e) {
                        // On a load failure the error is shown and the list stays empty.
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        /**
         * Must match the five columns configured in Dialog and the cases handled in getValueAt.
         */
        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Person person = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return person.getFirstName();
                case 1:
                    return person.getLastName();
                case 2:
                    // A missing birth date shows as an empty cell instead of being passed to the
                    // formatter.
                    Date birth = person.getBirth();
                    return birth == null ? "" : dateFormat.format(birth);
                case 3:
                    return person.getAddr1();
                // Column 4, and any index beyond the listed cases, shows the postal code.
                default:
                    return person.getPostalCode();
            }
        }
    }
}
