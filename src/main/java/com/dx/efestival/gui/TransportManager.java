/*
 * Manages the transport activities and vehicles of the open project in one window, with a card
 * layout that swaps between a transport table, a vehicle table and a vehicle overview. The
 * currentCard field decides which table's selection drives insert, delete, save and delete
 * descriptions, and the selected object. Database reads and writes run on background threads.
 * Model and selection updates are handed back to the Swing event thread with invokeLater. After
 * each write, DatabaseWatcher is asked to reload the classes whose tables changed, and cleanupMain
 * releases the models and unregisters the project listeners this window added.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.CategorySelectionPanel;
import com.dx.gui.CategorySelectionPanelModel;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.mail.Attachment;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Registers as focus listener on the transport table and on the fulfilment detail table, so
 * focusGained can record which of the two a delete should act on.
 */
public class TransportManager extends EfestivalWindow implements EfestivalMainComponent, ProjectListener, InsertProxy, DeleteProxy, FocusListener {

    /**
     * Kept in a field so cleanupMain can unregister the listeners this action adds in its
     * constructor.
     */
    private final FullfillAction fullfillAction;
    private TransportTableModel transportModel = new TransportTableModel(this);
    /**
     * The tooltip shows the description of the activity under the pointer; a negative row (pointer
     * below the last row) returns null, which shows no tooltip.
     */
    private SearchAndSortTable transportTable = new SearchAndSortTable(transportModel) {
        public String getToolTipText(MouseEvent event) {
            int row = GuiUtil.getRowForY(this, event.getY());
            if (row >= 0) {
                return transportModel.get(row).getDescription();
            } else {
                return null;
            }
        }
    };
    /**
     * Returned as-is by getActions; entries appear in the order they are added in the constructor.
     */
    private ArrayList<Action> actions = new ArrayList<Action>();
    /**
     * External selection listeners; SelectionHandler forwards each settled selection event of
     * either table to every entry here.
     */
    private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
    private StripedScrollPane scrollPane = new StripedScrollPane(transportTable);
    private TransportDetailPane transportDetailPage;

    /**
     * One panel, three cards keyed by the CARS, TRANSPORT and CALENDAR constants; only one is
     * visible at a time.
     */
    private CardLayout contentLayout = new CardLayout();
    private JPanel pnlContent = new JPanel(contentLayout);
    private static final String CARS = "CARS";
    private static final String TRANSPORT = "TRANSPORT";
    private static final String CALENDAR = "CALENDAR";

    private CategorySelectionPanel categorySelectionPanel = new CategorySelectionPanel(new TransportCategorySelectionPanelModel());
    private VehicleTableModel vehicleModel = new VehicleTableModel();
    private SearchAndSortTable vehicleTable = new SearchAndSortTable(vehicleModel);
    /**
     * CardLayout shows the first card added, which is the TRANSPORT scroll pane, so this starting
     * value matches the visible card.
     */
    private String currentCard = TRANSPORT;
    private VehicleDetailPage vehicleDetailPage;
    private TransportFulfillDetailPane transportFulfillDetailPane;
    /**
     * True when the fulfilment table last had focus; written by focusGained and refreshed by
     * getDeleteDescription, then read by delete and by the fulfil action to pick the row they act
     * on.
     */
    private boolean fullfilmentTableFocused;
    private KjoreseddelAction kjoreSeddelAction;

    public TransportManager() {
        super("Transport");
        // Loading needs the open project's order ID, so it is skipped without a project;
        // projectChanged loads later. The query runs on a new thread so the constructor does not
        // wait on the database, and a failure is shown as an error dialog instead of being thrown.
        if (ProjectSelectionManager.getInstance().isProjectOpen()) {
            new Thread(new Runnable() {
                public void run() {
                       try {
                            loadTransportActivities();
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                }
            }).start();
        }
        actions.add(new ApproveAction());
        actions.add(new DisApproveAction());
        actions.add(new SMSAction());
        fullfillAction = new FullfillAction();
        actions.add(fullfillAction);
        // Held in a field because the selection listener below passes it the activity of every
        // settled transport selection.
        kjoreSeddelAction = new KjoreseddelAction();
        actions.add(kjoreSeddelAction);
        actions.add(new SendKjoreseddelAction());
        actions.add(new ShowVehicleOverview());
        // The overridden getToolTipText is only asked for text once the table is registered with
        // the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(transportTable);
        transportTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
        transportTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // getOrigSelectedRow is used to index the model, while the visible row index
                    // is only used for selection checks elsewhere in this class.
                    kjoreSeddelAction.setActivity(transportModel.get(transportTable.getOrigSelectedRow()));
                }
            }
        });
        vehicleTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
        ProjectSelectionManager.getInstance().addProjectListener(this);
        transportDetailPage = new TransportDetailPane();
        // Two detail pages are registered for TransportActivity, this one and the fulfilment pane;
        // showTab(TransportActivity.class, 0) brings up the first.
        addDetailPage(TransportActivity.class, transportDetailPage);
        vehicleDetailPage = new VehicleDetailPage();
        addDetailPage(TransportVehicle.class, vehicleDetailPage);
        transportFulfillDetailPane = new TransportFulfillDetailPane();
        addDetailPage(TransportActivity.class, transportFulfillDetailPane);
        // Card names added here must match the view strings passed to SwitchViewAction, since
        // contentLayout.show looks cards up by those strings.
        pnlContent.add(scrollPane, TRANSPORT);
        pnlContent.add(new VehicleOverview(), CALENDAR);
        vehicleTable.configureColumn(0, "Navn", 100);
        vehicleTable.configureColumn(1, "Registrering", 60);
        vehicleTable.configureColumn(2, "S", 20);
        vehicleTable.configureColumn(3, "Type", 100);
        vehicleTable.configureColumn(4, "Størrelse", 100);
        vehicleTable.configureColumn(5, "Beskrivelse", 300);
        // Column 0 of the transport table is drawn as a check or error icon by TransportRenderer
        // instead of text.
        transportTable.setRenderer(new TransportRenderer());
        pnlContent.add(new StripedScrollPane(vehicleTable), CARS);
        // Both this table and the fulfilment pane's table report focus to this object, which is
        // how delete tells them apart.
        transportTable.addFocusListener(this);
        transportFulfillDetailPane.addTableFocusListener(this);
        setMainComponent(this);
    }

    public Component getWestComponent() {
        return categorySelectionPanel;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(ListSelectionListener listener) {
        listeners.remove(listener);
    }

    public Component getComponent() {
        return pnlContent;
    }

    /**
     * Returns the selection of whichever table is on the current card, or null when nothing is
     * selected or the calendar card is shown.
     */
    public DataObject getSelectedObject() {
        if (isTransportShown()) {
            return transportTable.getSelectedRow() >= 0 ? transportModel.get(transportTable.getOrigSelectedRow()) : null;
        } else if (isCarsShown()) {
            return vehicleTable.getSelectedRow() >= 0 ? vehicleModel.get(vehicleTable.getOrigSelectedRow()) : null;
        } else {
            return null;
        }
    }

    public void rollbackSelection() {
    }

    public String getDescription() {
        return null;
    }

    /**
     * Reads the fulfilment pane's focus at the moment the delete text is asked for and stores it,
     * so the following delete() acts on the same target this text described.
     */
    public String getDeleteDescription() {
        if (isTransportShown()) {
            fullfilmentTableFocused = transportFulfillDetailPane.hasTableFocus();
            if (fullfilmentTableFocused) {
                return transportFulfillDetailPane.getDeleteDescription();
            } else {
                return transportDetailPage.getDescription();
            }
        } else if (isCarsShown()) {
            return vehicleDetailPage.getDescription();
        } else {
            return "";
        }
    }

    /**
     * Only the transport table is considered; a multi-row vehicle selection reports false.
     */
    public boolean hasMultipleSelection() {
        return transportTable.getSelectedRowCount() > 1;
    }

    /**
     * Both detail panes are told about a saved activity before the three reloads. A saved vehicle
     * only triggers the reloads.
     */
    public void saved(DataObject object) {
        try {
            if (object instanceof TransportActivity) {
                objectChanged((TransportActivity) object);
            }
            DatabaseWatcher.getInstance().reload(TransportVehicle.class);
            DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
            DatabaseWatcher.getInstance().reload(TransportActivity.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    public int getPrefferedHeight() {
        return 370;
    }

    public List<TableSearchFilter> getFilters() {
        return null;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void focusMain() {
        transportTable.requestFocus();
    }

    /**
     * Undoes the constructor's registrations: both table models are released from DatabaseWatcher,
     * and both this window and the fulfil action leave the project listeners.
     */
    public void cleanupMain() {
        DatabaseWatcher.getInstance().release(transportModel);
        DatabaseWatcher.getInstance().release(vehicleModel);
        ProjectSelectionManager.getInstance().removeProjectListener(this);
        fullfillAction.cleanup();
    }

    /**
     * A project switch replaces the transport table's rows with the activities of the new order.
     */
    public void projectChanged(Ordre ordre) {
        try {
            loadTransportActivities();
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    /**
     * Parameters bind in order: the first ? takes the partner ID, the second the current order's
     * ID, and only rows of type 'transport' are loaded.
     */
    private void loadTransportActivities() throws DatabaseException {
        transportModel.loadData(TransportActivity.class,
                "select * from aktivitet where partner_id = ? and type = 'transport' and ordre_id = ?",
                Connection.getInstance().getPartner().getPartnerID(),
                ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
    }

    public boolean canInsert() {
        return true;
    }

    /**
     * Insert follows the current card: a new activity on the transport card, a new vehicle on the
     * cars card, and nothing on the calendar card.
     */
    public void doInsert(ActionEvent e) {
        if (isTransportShown()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Oppretter ny transport");
                        final TransportActivity transportActivity = DataObject.create(TransportActivity.class);
                        // The start is the project's from-date combined with the parsed time
                        // 09:00, and the end is 30 minutes later, so a new activity runs 09:00 to
                        // 09:30 on that day.
                        Date date = Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("09:00"));
                        transportActivity.setTidFra(date);
                        transportActivity.setTidTil(Util.add(date, Calendar.MINUTE, 30));
                        // Saved before it is added to the model, so the row the table shows
                        // already exists in the database.
                        transportActivity.save();
                        // Adding the row, selecting it, scrolling, switching tab and moving focus
                        // all touch Swing components, so they run on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                transportModel.add(transportActivity);
                                transportTable.getSelectionModel().setSelectionInterval(transportTable.getModel().getRowCount() - 1, transportTable.getModel().getRowCount() - 1);
                                GuiUtil.scrollVerticallyTo(transportTable, transportTable.getModel().getRowCount() - 1);
                                showTab(TransportActivity.class, 0);
                                transportDetailPage.doRequestFocus();
                            }
                        });
                        // This reload is requested right after invokeLater is scheduled, so it may
                        // run before the UI runnable above has finished.
                        DatabaseWatcher.getInstance().reload(TransportActivity.class);
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    } finally {
                        // The loading page is disposed on success and on failure alike.
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        } else if (isCarsShown()) {
            new Thread(new Runnable() {
                public void run() {
                    try {

                        // Same flow as the transport branch: create on the worker thread, then
                        // add, select, scroll and show the first tab on the event thread.
                        LoadingPage.getInstance().showLoading("Oppretter nytt kjøretøy");
                        final TransportVehicle vehicle = DataObject.create(TransportVehicle.class);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                vehicleModel.add(vehicle);
                                vehicleTable.getSelectionModel().setSelectionInterval(vehicleTable.getModel().getRowCount() - 1, vehicleTable.getModel().getRowCount() - 1);
                                GuiUtil.scrollVerticallyTo(vehicleTable, vehicleTable.getModel().getRowCount() - 1);
                                showTab(TransportVehicle.class, 0);
                            }
                        });
                        DatabaseWatcher.getInstance().reload(TransportVehicle.class);
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    private boolean isTransportShown() {
        return currentCard.equals(TRANSPORT);
    }

    private boolean isCarsShown() {
        return currentCard.equals(CARS);
    }

    /**
     * && binds tighter than ||, so delete is allowed when the shown card's own table has a
     * selected row; the calendar card never allows it.
     */
    public boolean canDelete() {
        return isTransportShown() && transportTable.getSelectedRow() >= 0 || isCarsShown() && vehicleTable.getSelectedRow() >= 0;
    }

    public String getDeleteActionName() {
        return null;
    }

    public void delete() {
        if (isTransportShown()) {
            // When the fulfilment table had focus, only the selected fulfilment rows are removed
            // and the activity itself stays.
            if (fullfilmentTableFocused) {
                transportFulfillDetailPane.deleteSelected();
            } else {
                // The row and activity are captured on the calling thread before the worker
                // starts, so a later change of selection cannot change which activity is deleted.
                final int selectedRow = transportTable.getOrigSelectedRow();
                final TransportActivity transportActivity = transportModel.get(selectedRow);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            LoadingPage.getInstance().showLoading("Sletter...");
                            // Rows keyed by aktivitet_id in the two link tables are removed first,
                            // so none of them still refer to the activity when its own row is
                            // deleted.
                            Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id = ?", transportActivity.getId());
                            Database.execute("delete from aktivitet_person where aktivitet_id = ?", transportActivity.getId());
                            transportActivity.delete();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    transportModel.remove(transportActivity);
                                }
                            });
                            // All three classes whose tables this delete touched are reloaded.
                            DatabaseWatcher.getInstance().reload(TransportActivity.class);
                            DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
                            DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        } else if (isCarsShown()) {
            // As with activities, the vehicle is captured before the worker thread starts.
            final int selectedRow = vehicleTable.getOrigSelectedRow();
            final TransportVehicle vehicle = vehicleModel.get(selectedRow);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sletter...");
                        vehicle.delete();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                vehicleModel.remove(vehicle);
                            }
                        });
                        DatabaseWatcher.getInstance().reload(TransportVehicle.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns null when the shown table has no selection or the calendar card is shown.
     */
    public String getSaveDescription() {
        if (isTransportShown()) {
            if (transportTable.getSelectedRow() >= 0) {
                return transportDetailPage.getDescription();
            }
        } else if (isCarsShown()) {
            if (vehicleTable.getSelectedRow() >= 0) {
                return vehicleDetailPage.getDescription();
            }
        }
        return null;
    }

    /**
     * Both detail panes that show activities are updated so neither keeps stale data.
     */
    public void objectChanged(TransportActivity transportActivity) {
        transportDetailPage.objectChanged(transportActivity);
        transportFulfillDetailPane.objectChanged(transportActivity);
    }

    public void objectDeleted(TransportActivity transportActivity) {
        transportDetailPage.objectDeleted(transportActivity);
        transportFulfillDetailPane.objectDeleted(transportActivity);
    }

    /**
     * Only the transport table and the fulfilment pane's table register this listener, so any
     * source other than the transport table means the fulfilment table.
     */
    public void focusGained(FocusEvent e) {
        if (e.getSource() == transportTable) {
            fullfilmentTableFocused = false;
        } else {
            fullfilmentTableFocused = true;
        }
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Switches the visible card and records it in currentCard, so every card-dependent method
     * follows the new view.
     */
    private class SwitchViewAction extends GenericAction {
        private String view;

        private SwitchViewAction(String name, String description, Icon icon, String view) {
            super(name, description, icon);
            this.view = view;
        }

        /**
         * The order matters: currentCard is set before the card checks and before Proxies.update,
         * so the detail tab and the insert and delete state follow the new card.
         */
        public void actionPerformed(ActionEvent e) {
            contentLayout.show(pnlContent, view);
            currentCard = view;
            if (isTransportShown()) {
                showTab(TransportActivity.class, 0);
            } else if (isCarsShown()) {
                showTab(TransportVehicle.class, 0);
            }
            Proxies.getInstance().update();
        }
    }

    /**
     * Supplies one category with two actions. Index 0 gives the transport view and any other index
     * gives the cars view, and each call builds a new action instance.
     */
    private class TransportCategorySelectionPanelModel implements CategorySelectionPanelModel {
        public int getCategories() {
            return 1;
        }

        public String getCategory(int index) {
            return "Vis";
        }

        public int getActions(int categoryIndex) {
            return 2;
        }

        public Action getAction(int categoryIndex, int index) {
            switch (index) {
                case 0:
                    return new SwitchViewAction("Transportoppdrag", "Vis transportoppdrag", ImageLoader.loadImageIcon("icons", "application_view_detail.png"), TRANSPORT);
                default:
                    return new SwitchViewAction("Biler", "Vis oversikt over biler", ImageLoader.loadImageIcon("icons", "lorry_go.png"), CARS);
            }
        }
    }

    /**
     * One instance listens to each table. Adjusting events are ignored; a settled event refreshes
     * the proxies and is then forwarded to every external listener.
     */
    private class SelectionHandler implements ListSelectionListener {
        private int lastIndex;
        private boolean isRollingBack;

        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                lastIndex = e.getFirstIndex();
                if (!isRollingBack) {
                    Proxies.getInstance().update();
                    for (int i = 0; i < listeners.size(); i++) {
                        ListSelectionListener listSelectionListener = listeners.get(i);
                        listSelectionListener.valueChanged(e);
                    }
                }
            }
        }
    }

    /**
     * Column 0 values must be Boolean, since they are cast directly: true draws the check icon,
     * false the error icon, and the text is cleared.
     */
    private class TransportRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == 0) {
                setText(null);
                setIcon(((Boolean) value).booleanValue() ? ImageLoader.loadImageIcon("dx", "check.png") : ImageLoader.loadImageIcon("dx", "error.png"));
            } else {
                // The renderer component is reused for every cell, so the icon set for column 0
                // must be cleared for all other columns.
                setIcon(null);
            }
            return this;
        }
    }

    /**
     * Listens to both tables. On the cars card it texts the selected vehicle's driver, and on the
     * transport card every person linked to the activity through transport_transportmiddel_sjafor.
     */
    private class SMSAction extends GenericAction implements ListSelectionListener {

        private SMSAction() {
            super("SMS", "Send SMS", ImageLoader.loadImageIcon("dx", "mobile.png"));
            transportTable.getSelectionModel().addListSelectionListener(this);
            vehicleTable.getSelectionModel().addListSelectionListener(this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {

            if (isCarsShown()) {
                TransportVehicle vehicle = vehicleModel.get(vehicleTable.getOrigSelectedRow());
                final Long driverID = vehicle.getDriverID();
                // A driver ID of 0 is treated like null, meaning no driver, and the dialog is not
                // opened.
                if (driverID != null && driverID != 0) {
                    // Both queries return the mobile number first and the person ID second;
                    // SendSMSDialog receives the query rather than a list of numbers.
                    Query query = new Query("select mobil, id from person where id = ?", driverID);
                    new SendSMSDialog(query).display();
                }
            } else {
                TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
                Query query = new Query("select person.mobil, person.id from person, transport_transportmiddel_sjafor where person.id = transport_transportmiddel_sjafor.person_id and transport_transportmiddel_sjafor.aktivitet_id = ?", transportActivity.getId());
                new SendSMSDialog(query).display();
            }
        }

        /**
         * The action is disabled first and re-enabled only on a settled event, so it stays off
         * while a selection is still being dragged.
         */
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(false);
            if (!e.getValueIsAdjusting()) {
                if (isCarsShown()) {
                    int selectedRow = vehicleTable.getSelectedRow();
                    if (selectedRow >= 0) {
                        TransportVehicle vehicle = vehicleModel.get(vehicleTable.getOrigSelectedRow());
                        setEnabled(vehicle.getDriverID() != null && vehicle.getDriverID() != 0);
                    } else {
                        setEnabled(false);
                    }
                } else if (isTransportShown()) {
                    setEnabled(transportTable.getSelectedRow() >= 0);
                }
            }
        }
    }

    /**
     * Marks the selected activity as fulfilled, but only when none of its rows in
     * transport_transportmiddel_sjafor has person_id 0. Any such row blocks approval with an error
     * message.
     */
    private class ApproveAction extends GenericAction implements ListSelectionListener {

        private ApproveAction() {
            super("Godkjenn", "Godkjenn oppdrag", ImageLoader.loadImageIcon("dx", "check.png"));
            setEnabled(false);
            transportTable.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            final TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
            // Disabled while the worker runs so a second click cannot start a parallel approval;
            // the blocked path turns it back on, and the success path leaves the next selection
            // event to decide.
            setEnabled(false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (Database.count("select count(*) from transport_transportmiddel_sjafor where aktivitet_id = ? and person_id = 0", transportActivity.getId()) > 0) {
                            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Dette oppdraget mangler sjåfør(er)", "", JOptionPane.ERROR_MESSAGE);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    setEnabled(true);
                                }
                            });
                        } else {
                            transportActivity.setFulfilled(true);
                            transportActivity.save();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // changed notifies the table so column 0 switches from the
                                    // error icon to the check icon.
                                    transportModel.changed(transportActivity);
                                }
                            });
                        }
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }

        /**
         * Enabled only for a selected activity that is not yet fulfilled; DisApproveAction uses
         * the opposite test, so at most one of the two is enabled.
         */
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(false);
            if (!e.getValueIsAdjusting()) {
                if (isTransportShown()) {
                    setEnabled(transportTable.getSelectedRow() >= 0 && !transportModel.get(transportTable.getOrigSelectedRow()).isFulfilled());
                }
            }
        }
    }

    private class DisApproveAction extends GenericAction implements ListSelectionListener {

        private DisApproveAction() {
            super("Fjern godkjenning", "Fjern godkjenning fra oppdrag", ImageLoader.loadImageIcon("dx", "error.png"));
            setEnabled(false);
            transportTable.getSelectionModel().addListSelectionListener(this);
        }

        /**
         * Clears the fulfilled flag without any driver check, then refreshes the row on the event
         * thread.
         */
        public void actionPerformed(ActionEvent e) {
            final TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
            setEnabled(false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        transportActivity.setFulfilled(false);
                        transportActivity.save();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                transportModel.changed(transportActivity);
                            }
                        });
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled(false);
            if (!e.getValueIsAdjusting()) {
                if (isTransportShown()) {
                    setEnabled(transportTable.getSelectedRow() >= 0 && transportModel.get(transportTable.getOrigSelectedRow()).isFulfilled());
                }
            }
        }
    }

    /**
     * Adds a vehicle and driver to the selected activity or, when a fulfilment row is focused and
     * not yet fulfilled, edits that row. It follows both selection and project changes to keep
     * itself enabled.
     */
    private class FullfillAction extends GenericAction implements ListSelectionListener, ProjectListener {

        private FullfillAction() {
            super("Legg til", "Legg til bil/sjåfør", ImageLoader.loadImageIcon("icons", "lorry_link.png"));
            setEnabled(false);
            transportTable.getSelectionModel().addListSelectionListener(this);
            ProjectSelectionManager.getInstance().addProjectListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            TransportFulfillment fulfillment = null;
            // A null fulfillment tells the dialog and the worker below to create a new record
            // instead of editing one.
            if (fullfilmentTableFocused && !transportFulfillDetailPane.isSelectedFullfilled()) {
                fulfillment = transportFulfillDetailPane.getSelectedFullfillment();
            }
            FullfillDialog dialog = new FullfillDialog(transportModel.get(transportTable.getOrigSelectedRow()), fulfillment);

            final TransportFulfillment theFulfillment = fulfillment;
            if (dialog.display()) {
                final Person person = dialog.getDriver();
                final TransportVehicle vehicle = dialog.getVehicle();
                final TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // A new record takes activity, vehicle and driver together. An edit
                            // only replaces the person, and only when the dialog returned one; the
                            // vehicle chosen in the dialog is not applied to an existing record.
                            if (theFulfillment == null) {
                                new TransportFulfillment(transportActivity, vehicle, person).create();
                            } else if (person != null) {
                                theFulfillment.setPerson(person);
                                theFulfillment.save();
                            }
                            // Reloaded on create and on edit so the fulfilment pane shows the
                            // change.
                            DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            }
        }

        /**
         * Removes exactly the two listeners the constructor added; called from cleanupMain.
         */
        public void cleanup() {
            transportTable.getSelectionModel().removeListSelectionListener(this);
            ProjectSelectionManager.getInstance().removeProjectListener(this);
        }

        /**
         * Unlike the other actions this runs on adjusting events too, and it also needs an open
         * project, which projectChanged re-checks when the project switches.
         */
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(transportTable.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
        }

        public void projectChanged(Ordre ordre) {
            setEnabled(transportTable.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
        }
    }

    /**
     * Opens a new VehicleOverview instance in its own 800 by 600 window, separate from the
     * CALENDAR card.
     */
    private class ShowVehicleOverview extends GenericAction {

        private ShowVehicleOverview() {
            super("Oversikt", "Vis oversikt over transportmidler", ImageLoader.loadImageIcon("icons", "calendar.png"));
        }

        public void actionPerformed(ActionEvent e) {
            new VehicleOverview().display(800, 600, true);
        }
    }

    /**
     * Builds a mail to all persons linked to the selected activity, with a PDF fetched from a
     * report server attached. Sending happens through the MailClientListener callbacks once the
     * user confirms the dialog.
     */
    private class SendKjoreseddelAction extends GenericAction implements ListSelectionListener, MailClientListener {
        private MailClientDialog mailDialog;

        private SendKjoreseddelAction() {
            super("Send kjøreseddel", "Send kjøreseddel til sjåfører", ImageLoader.loadImageIcon("dx", "mail.png"));
            setEnabled(false);
            transportTable.getSelectionModel().addListSelectionListener(this);
        }

        /**
         * Recipient lookup and the report download both block, so the whole preparation runs on a
         * worker thread behind the loading page.
         */
        public void actionPerformed(ActionEvent e) {
            new Thread(new Runnable() {
                public void run() {
                    LoadingPage.getInstance().showLoading("Henter epostaddresser");
                    try {
                        mailDialog = new MailClientDialog(SendKjoreseddelAction.this);
                        MailClient mailClient = mailDialog.getMailClient();
                        List<Person> persons = DataObject.load(Person.class, "select person.* from person, transport_transportmiddel_sjafor where transport_transportmiddel_sjafor.aktivitet_id = ? and transport_transportmiddel_sjafor.person_id = person.id", transportModel.get(transportTable.getOrigSelectedRow()).getId());
                        for (int i = 0; i < persons.size(); i++) {
                            Person person = persons.get(i);
                            mailClient.addTo(person.getEmail());
                        }
                        LoadingPage.getInstance().setText("Henter vedlegg");
                        // The report address is filled with the partner ID and the activity ID
                        // through %d, so both must be integral values. The response stream becomes
                        // the attachment body.
                        Attachment attachment = new Attachment("Kjøreseddel.pdf", "application/pdf", IOUtil.openConnection(new URL(String.format("http://reports.example/reports/efestival/kjoreseddel.xml?p_id=%d&aktivitet_id=%d",
                                Connection.getInstance().getPartner().getPartnerID(),
                                transportModel.get(transportTable.getOrigSelectedRow()).getId()))).getInputStream());
                        mailClient.setSubject(String.format("Kjøreseddel %s", transportModel.get(transportTable.getOrigSelectedRow()).getNavn()));
                        mailClient.addAttachment(attachment);
                        mailDialog.display();
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }

        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                setEnabled(transportTable.getSelectedRow() >= 0);
            }
        }

        /**
         * The Mail is configured from the client on the calling thread, with the sender name set
         * to the partner's description. Only the remote send runs on a new thread.
         */
        public void sendMail(MailClient source) {
            Mail mail = new Mail();
            mail.configure(source);
            mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
            new Thread(new Runnable() {
                   public void run() {
                       try {
                           // The dialog is disposed and cleared only after a successful send; on
                           // failure it stays open and the error is shown.
                           RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                           mailDialog.dispose();
                           mailDialog = null;
                       } catch (Exception e) {
                            GuiUtil.showError(e);
                       }
                   }
            }).start();
        }

        /**
         * Closes the dialog without sending; mailDialog keeps its reference until the next send
         * replaces it.
         */
        public void cancel(MailClient source) {
            mailDialog.dispose();
        }
    }
}
