/*
 * Records finished tours at the goal line by pairing a participant's ticket with an activity
 * (tour) and writing an aktivitet_person row. A scanner feeds scan in two steps: the first code is
 * a ticket ID, which loads the ticket and its person into currentEntry; the next code is an
 * activity ID, which completes the entry, inserts the row and may announce a plaque or prize. The
 * Registrer button does the same in one step from the typed ID and the combo's activity, and Fjern
 * deletes the last completed registration. Database work runs on background threads. Label and
 * counter refreshes are posted back to the Swing thread, and objectsChanged feeds in counter
 * changes pushed from elsewhere. The inne/ute FinishCounter pair behind the "X av Y" label is
 * loaded once in the constructor.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.gui.NumberTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FinishFrame extends DXInternalFrame implements WedgeScannerListener, ActionListener, DataObjectContainer {

    /**
     * Lock held by each scan worker thread, so two quick scans never update the two-step
     * currentEntry state at the same time.
     */
    private final Object mutex = new Object();
    /**
     * The registration in progress or last completed. Its activity is null after a ticket scan and
     * set after the activity scan.
     */
    private Entry currentEntry;
    /**
     * Activities of the current show, filled once by the constructor's background load. ComboModel
     * reads this list directly, so combo indexes match list indexes.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();
    private SmoothLabel lblName;
    private SmoothLabel lblTour;
    private SmoothLabel lblTime;
    private JButton btnRemove;
    private ComboModel model = new ComboModel();
    private JComboBox cmbActivities;
    private JButton btnSearch;
    private JButton btnEmpty;
    private NumberTextField txtID;
    private FinishCounter inneCounter;
    private FinishCounter uteCounter;
    /**
     * The first %d is the inne counter and the second the ute counter. For example, 12 and 40 give
     * "12 av 40 personer er kommet inn".
     */
    private String counterFormat = "%d av %d personer er kommet inn";
    private JLabel lblCounters = new JLabel(String.format(counterFormat, 0, 0));

    public FinishFrame() {

        super("Mål");

        // Counters and activities are loaded off the Swing thread. The frame is built and shown
        // while this runs, so the counters stay null and the combo stays empty until the posted
        // updates arrive.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<FinishCounter> counters = FinishCounter.getCounters(TopTourShowManager.getInstance().getShow(), FinishFrame.this);

                    // Counter type 2 is the "inne" counter
                    if (counters.get(0).getType() == 2) {
                        // Assumes exactly two counters come back. Whichever has type 2 becomes
                        // inne and the other becomes ute, whatever order they arrive in.
                        inneCounter = counters.get(0);
                        uteCounter = counters.get(1);
                    } else {
                        inneCounter = counters.get(1);
                        uteCounter = counters.get(0);

                    }

                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            updateCounters();
                        }
                    });

                    final List<Activity> list = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ?", TopTourShowManager.getInstance().getShow().getShowID());

                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // The list is changed on the Swing thread, followed by fire, so the
                            // combo never sees the list mid-update.
                            activities.addAll(list);
                            model.fire();
                        }
                    });

                } catch (DatabaseException de) {
                    GuiUtil.showError(de);
                }
            }
        }).start();

        Container content = getContentPane();

        content.setLayout(new BorderLayout());

        JPanel pnlSearch = new JPanel(new FlowLayout(FlowLayout.LEFT));

        pnlSearch.add(new JLabel("ID"));
        txtID = new NumberTextField();
        txtID.setColumns(12);
        pnlSearch.add(txtID);
        cmbActivities = new JComboBox(model);
        pnlSearch.add(cmbActivities);
        btnSearch = new JButton("Registrer");
        pnlSearch.add(btnSearch);
        btnEmpty = new JButton("Tøm");

        btnSearch.addActionListener(this);
        btnEmpty.addActionListener(this);

        pnlSearch.add(btnEmpty);

        // The counter label is first shown as "0 av 0" and stays that way until the loaded
        // counters are formatted into it.
        pnlSearch.add(GuiUtil.configureLargeComponent(lblCounters));

        lblCounters.setFont(lblCounters.getFont().deriveFont(Font.BOLD));

        content.add(pnlSearch, BorderLayout.NORTH);

        JPanel pnlResult = new JPanel(new GridLayout(1, 4));

        lblName = new SmoothLabel();
        lblTour = new SmoothLabel();
        lblTime = new SmoothLabel();
        btnRemove = new JButton("Fjern");

        GuiUtil.configureLargeComponent(lblName);
        GuiUtil.configureLargeComponent(lblTour);
        GuiUtil.configureLargeComponent(lblTime);
        GuiUtil.configureLargeComponent(btnRemove);

        pnlResult.add(lblName);
        pnlResult.add(lblTour);
        pnlResult.add(lblTime);
        pnlResult.add(btnRemove);

        content.add(pnlResult, BorderLayout.SOUTH);

        // Hidden until an entry has an activity, so the remove handler always has a person and an
        // activity to delete.
        btnRemove.setVisible(false);

        btnRemove.addActionListener(this);
    }

    private void updateCounters() {
        // Skips the refresh while the constructor's counter load has not finished yet.
        if (inneCounter != null && uteCounter != null) {
            lblCounters.setText(String.format(counterFormat, inneCounter.getAntall(), uteCounter.getAntall()));
        }
    }

    @Override
    public void scan(final String id) {
        synchronized (this) {
        }

        // Clears the old tour and time at once, because updateLabels only overwrites these labels
        // when the new entry has values for them.
        lblTour.setText("");
        lblTime.setText("");

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    synchronized (mutex) {

                        // The step is decided by state. With no entry, or with a completed one
                        // (activity set), the code is treated as a ticket ID. Otherwise it is the
                        // activity ID that completes the pending ticket. A failed lookup resets
                        // currentEntry to null, so the next scan starts over at the ticket step.
                        if (currentEntry == null || currentEntry.newPerson() == true) {
                            // A non-numeric code throws NumberFormatException here. The outer
                            // catch shows it, and finally still refreshes the labels.
                            Long ticketID = Long.valueOf(id);

                            List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.ticket_id = ?",
                                    TopTourShowManager.getInstance().getShow().getShowID(), ticketID);


                            if (tickets.size() == 0) {
                                currentEntry = null;
                                GuiUtil.showError("Fant ikke billett", "Ingen treff");
                            } else {
                                currentEntry = new Entry(tickets.get(0));

                                // The ticket's person_id links it to the person. A ticket with no
                                // matching person is dropped, so an entry never reaches the
                                // activity step without a person.
                                List<Person> persons = DataObject.load(Person.class, "select person.* from person, ixshow_tickets where ticket_id = ? and person_id = person.id", ticketID);

                                if (persons.size() == 0) {
                                    currentEntry = null;
                                    GuiUtil.showError("Fant ikke person", "Ingen treff");
                                } else {
                                    currentEntry.person = persons.get(0);
                                }
                            }
                        } else {
                            // Looks the activity up in the preloaded list, not the database. An ID
                            // that belongs to no activity of this show clears the pending entry.
                            Activity activity = getActivity(Long.valueOf(id));

                            if (activity == null) {
                                currentEntry = null;

                                GuiUtil.showError("Fant ikke aktivitet", "Feil");
                            } else {
                                currentEntry.activity = activity;
                                // Counts this person's earlier tours across every
                                // registration-enabled show of the partner. It runs before the
                                // insert, so +1 includes the tour being recorded now. Example: 6
                                // earlier rows give count 7.
                                int count = Database.count("select count(*) from ixshow, aktivitet_person, aktivitet where ixshow.p_id = ? and ixshow.registrering is true and ixshow.frs_id = aktivitet.frs_id and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ?", 
                                        Connection.getInstance().getPartner().getPartnerID(), currentEntry.person.getId()) +
                                        1;

                                // Registrer ferdig tur
                                
                                Database.execute("insert into aktivitet_person (aktivitet_id, funksjon_id, person_id, tid_fra, tid_til) values (?, ?, ?, ?, now())",
                                        activity.getId(), TopTourConstants.DELTAKER_FUNKSJON_ID,
                                        currentEntry.person.getId(), currentEntry.ticket.getUsedDateTime());

                                // Reads the row back so endTime holds the database's now() value
                                // and not the client clock.
                                List<ActivityPerson> list = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL +
                                        " and akt.id = ? and per.id = ?", Connection.getInstance().getPartner().getPartnerID(),
                                        currentEntry.activity.getId(), currentEntry.person.getId());

                                if (list.size() == 0) {
                                    GuiUtil.showError("Fant ikke igjen person/tur", "Feil");
                                } else {
                                    currentEntry.endTime = list.get(0).getEndDateTime();
                                }

                                // Increments the in-memory inne counter. The label picks this up
                                // in the finally block's updateCounters.
                                inneCounter.increment();
                                
                                // Prize messages apply only when the partner ID equals one of
                                // these two values. For any other partner, nothing is announced.
                                if (Connection.getInstance().getPartner().getPartnerID() == 1066L) {
                                    // Plakett på 7de besøk

                                    if (count % 14 == 0) {
                                        // The check for 14 comes first, because every multiple of
                                        // 14 is also a multiple of 7. Count 14 or 28 shows
                                        // "PLAKETT 14", while 7 or 21 shows "PLAKETT".
                                        GuiUtil.showInfo("PLAKETT 14", 
                                                String.format("%s har gått %d ganger og skal ha plakett!", 
                                                currentEntry.person.getName(), count));
                                        
                                    } else if (count % 7 == 0) {
                                        GuiUtil.showInfo("PLAKETT", 
                                                String.format("%s har gått %d ganger og skal ha plakett!", 
                                                currentEntry.person.getName(), count));
                                    }
                                } else if (Connection.getInstance().getPartner().getPartnerID() == 1098L) {
                                    // Premie på 3de og 5te besøk
                                    
                                    if (count % 3 == 0 || count % 5 == 0) {
                                        // Fires on every multiple of 3 or 5. For example, counts
                                        // 3, 5, 6, 9, 10 and 15 all show the message.
                                        GuiUtil.showInfo("PREMIE", 
                                                String.format("%s har gått %d ganger og skal ha premie!", 
                                                currentEntry.person.getName(), count));
                                    }                                        
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    GuiUtil.showError(e);
                } finally {
                    // Runs on success, on failure and after a lookup miss alike, so the labels
                    // always match whatever currentEntry ends as.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            updateLabels();
                            updateCounters();
                        }
                    });
                }
            }
        }).start();
    }

    public void updateLabels() {
        // A null entry blanks everything. An entry without an activity shows only the name and
        // leaves the tour and time labels as scan cleared them.
        if (currentEntry == null) {
            lblName.setText("");
            lblTour.setText("");
            lblTime.setText("");

            btnRemove.setVisible(false);
        } else {
            lblName.setText(currentEntry.person.getName());

            if (currentEntry.activity != null) {
                lblTour.setText(currentEntry.activity.getNavn());

                btnRemove.setVisible(true);
            }

            if (currentEntry.endTime != null) {
                // The time text comes from the ticket's used time and the end time read back from
                // the database.
                lblTime.setText(currentEntry.getTime());
            }
        }
    }

    private Activity getActivity(long id) {
        // A linear search by ID through the preloaded activities. It returns null when the ID is
        // not among the show's activities.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);

            if (activity.getId().longValue() == id) {
                return activity;
            }
        }

        return null;
    }

    @Override
    public void display(int width, int height, boolean fitToDesktop) {
        // The frame only opens if ScannerProxy accepts it as the listener. Otherwise the user is
        // told that only one scanner window may be open.
        if (ScannerProxy.getInstance().addListener(this)) {
            super.display(width, height, fitToDesktop);
        } else {
            GuiUtil.showError("Bare et scanner-vindu kan være åpent", "Annet scanner-vindu åpent");
        }
    }

    @Override
    public void frameClosing() {
        // Releases the scanner slot that display claimed, so another scanner window can open.
        ScannerProxy.getInstance().removeListener();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Captures the entry at click time, so the background delete works on that entry even if a
        // scan replaces currentEntry meanwhile.
        final Entry entry = currentEntry;

        if (e.getSource() == btnRemove) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Deletes every row for this person and activity pair. It runs only when
                        // Fjern was visible, which requires an entry with an activity.
                        Database.execute("delete from aktivitet_person where person_id = ? and aktivitet_id = ?",
                                entry.person.getId(), entry.activity.getId());

                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {

                                inneCounter.decrement();

                                updateCounters();

                                // Clears the display only if no newer entry has taken over while
                                // the delete ran.
                                if (Util.equals(entry, currentEntry)) {
                                    currentEntry = null;

                                    updateLabels();
                                }
                            }
                        });
                    } catch (DatabaseException de) {
                        GuiUtil.showError(de);
                    }
                }
            }).start();
        } else if (e.getSource() == btnEmpty) {
            txtID.setText("");
            // Both calls go to ComboModel.setSelectedItem, which leaves the combo showing nothing
            // selected.
            cmbActivities.setSelectedIndex(-1);
            cmbActivities.setSelectedItem(null);
        } else if (e.getSource() == btnSearch) {
            // Registers only when an ID is typed and an activity is selected. Otherwise the click
            // does nothing.
            if (txtID.getText().length() > 0 && cmbActivities.getSelectedItem() != null) {


                final long ticketID = txtID.getValue().longValue();
                // The combo's index maps straight into activities because ComboModel serves that
                // same list.
                final Activity activity = activities.get(cmbActivities.getSelectedIndex());

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.ticket_id = ?",
                                    TopTourShowManager.getInstance().getShow().getShowID(), ticketID);

                            if (tickets.size() == 0) {
                                currentEntry = null;
                                GuiUtil.showError("Fant ikke billett", "Ingen treff");
                                // Returning inside try still runs the finally block, so the labels
                                // reset to match the cleared entry.
                                return;
                            } else {
                                currentEntry = new Entry(tickets.get(0));

                                List<Person> persons = DataObject.load(Person.class, "select person.* from person, ixshow_tickets where ticket_id = ? and person_id = person.id",
                                        ticketID);

                                if (persons.size() == 0) {
                                    currentEntry = null;
                                    GuiUtil.showError("Fant ikke person", "Ingen treff");
                                    return;
                                } else {
                                    currentEntry.person = persons.get(0);
                                }

                                // The activity comes from the combo here, so the ticket and the
                                // activity are set in one step. No visit count or prize check is
                                // done on this path.
                                currentEntry.activity = activity;

                                Database.execute("insert into aktivitet_person (aktivitet_id, funksjon_id, person_id, tid_fra, tid_til) values (?, ?, ?, ?, now())",
                                        activity.getId(), TopTourConstants.DELTAKER_FUNKSJON_ID,
                                        currentEntry.person.getId(), currentEntry.ticket.getUsedDateTime());

                                List<ActivityPerson> list = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL +
                                        " and akt.id = ? and per.id = ?", Connection.getInstance().getPartner().getPartnerID(),
                                        currentEntry.activity.getId(), currentEntry.person.getId());

                                if (list.size() == 0) {
                                    GuiUtil.showError("Fant ikke igjen person/tur", "Feil");
                                } else {
                                    currentEntry.endTime = list.get(0).getEndDateTime();
                                }

                                inneCounter.increment();
                            }
                        } catch (Exception e) {
                            GuiUtil.showError(e);
                        } finally {
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    updateLabels();
                                    updateCounters();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void objectsRemoved(List<DataObject> objects) {
    }

    @Override
    public void objectsAdded(List<DataObject> objects) {
    }

    @Override
    public void objectsChanged(List<DataObject> objects) {

        for (int i = 0; i < objects.size(); i++) {
            // The pushed objects are cast to FinishCounter. Type 2 refreshes the inne counter and
            // any other type refreshes the ute counter, and both are assumed to be loaded.
            FinishCounter counter = (FinishCounter) objects.get(i);
            if (counter.getType() == 2) {
                inneCounter.update(counter);
            } else {
                uteCounter.update(counter);
            }
        }

        updateCounters();
    }

    /**
     * Holds one registration: the ticket found by ID, its person, the chosen activity and the end
     * time read back from the database.
     */
    private class Entry {

        Person person;
        TicketVar ticket;
        Activity activity;
        Date endTime;

        private Entry(TicketVar ticket) {
            this.ticket = ticket;
        }

        boolean newPerson() {
            // True once an activity is set. scan then treats the next code as a new ticket rather
            // than an activity.
            return activity != null;
        }

        public String getTime() {
            return TextUtil.getTimeText(ticket.getUsedDateTime(), endTime);
        }
    }

    /**
     * Combo model backed directly by the outer activities list, with the selection kept
     * separately.
     */
    private class ComboModel extends AbstractListModel implements ComboBoxModel {

        private Object item;

        @Override
        public void setSelectedItem(Object anItem) {
            item = anItem;
            // The -1, -1 range signals a selection change rather than an edit to list contents.
            fireContentsChanged(this, -1, -1);
        }

        @Override
        public Object getSelectedItem() {
            return item;
        }

        @Override
        public int getSize() {
            return activities.size();
        }

        @Override
        public Object getElementAt(int index) {
            return activities.get(index);
        }

        public void fire() {
            // Announces the whole list as newly added after the bulk load in the constructor.
            fireIntervalAdded(this, 0, activities.size() - 1);
        }
    }
}
