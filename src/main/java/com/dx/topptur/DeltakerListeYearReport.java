/*
 * Lets the user pick one registration-enabled show and turns that choice into the report's URL.
 * init loads the current partner's shows with registration turned on and opens a modal Dialog
 * listing them, with each row rendered by Renderer as the year of the show's date. The chosen Show
 * is kept in the show field, and generateUrl later combines it with the partner ID. The host must
 * call init and get true back before generateUrl runs, because show stays null until then.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.HtmlReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeltakerListeYearReport extends HtmlReport {

    /**
     * Set only when init returns true; generateUrl reads it.
     */
    private Show show;
    /**
     * One calendar shared by every Renderer call and reused for each cell to pull the year out of
     * a show's date.
     */
    private GregorianCalendar cal = new GregorianCalendar();
    
    @Override
    protected String generateUrl() throws MalformedURLException {
        // Query parameters are the current partner's ID and the ID of the show picked in init.
        return String.format(
                "https://legacy.example/ebillett/bot.php?p_id=%d&frs_id=%d", 
                Connection.getInstance().getPartner().getPartnerID(), 
                show.getShowID());
    }

    @Override
    public boolean init(Show currentShow) {
        try {
            // Only this partner's shows with registrering set and a matching ixshow_sale row are
            // loaded, newest date first, so the latest year heads the list.
            List<Show> shows = DataObject.load(Show.class, "select * from ixshow, ixshow_sale " +
                    "where p_id = ? and registrering is true and ixshow.frs_id = ixshow_sale.ixshow_id order by dato desc", 
                    Connection.getInstance().getPartner().getPartnerID());
            
            Dialog dialog = new Dialog(shows);
            // display blocks until the modal dialog closes and returns null on cancel, which makes
            // init return false.
            Show show = dialog.display();
            
            if (show == null) {
                return false;
            } else {
                this.show = show;
                return true;
            }
        } catch (DatabaseException de) {
            GuiUtil.showError(de);
            return false;
        }
    }

    @Override
    public String getName() {
        return "Deltakerliste - år";
    }

    @Override
    public boolean needsSelectShow() {
        // Returns false because init picks its own show through the year dialog.
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 9;
    }

    @Override
    public String getDescription() {
        return "Viser deltakerliste med turer";
    }
    
    private class Renderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

            // Each list value is a Show. Only its year is shown, so two shows from the same year
            // appear as identical rows.
            cal.setTime(((Show) value).getDato());
            
            setText(String.valueOf(cal.get(GregorianCalendar.YEAR)));

            return this;
        }
    }

    private class Dialog extends JDialog implements ActionListener, ListSelectionListener {

        /**
         * Starts true, so closing the window any way other than OK counts as a cancel.
         */
        private boolean cancelled = true;
        private JButton btnOK = new JButton("OK");
        private JButton btnCancel = new JButton("Avbryt");
        private JList list;

        private Dialog(List<Show> shows) throws HeadlessException {

            super(GuiUtil.getMainFrame(), "Velg år", true);

            Container content = getContentPane();

            content.setLayout(new BorderLayout());
            
            list = new JList(shows.toArray(new Show[shows.size()]));

            list.setCellRenderer(new Renderer());
            
            content.add(new JScrollPane(list));

            JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));

            pnlButtons.add(btnOK);
            pnlButtons.add(btnCancel);

            content.add(pnlButtons, BorderLayout.SOUTH);

            // Stays disabled until valueChanged sees a selection, so OK always has a Show to
            // return.
            btnOK.setEnabled(false);

            list.addListSelectionListener(this);
            
            btnOK.addActionListener(this);
            btnCancel.addActionListener(this);
        }

        public Show display() {

            setSize(300, 200);
            GuiUtil.center(this);
            // The dialog is modal, so this call blocks until actionPerformed calls dispose. Only
            // after that is the cancelled flag read.
            setVisible(true);

            if (!cancelled) {
                return (Show) list.getSelectedValue();
            } else {
                return null;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == btnOK) {
                cancelled = false;
            }

            // Both buttons close the dialog. Only OK clears cancelled first.
            dispose();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            
            // Skips the intermediate events fired while the selection is still being dragged, and
            // reacts only to the final one.
            if (!e.getValueIsAdjusting()) {
                btnOK.setEnabled(list.getSelectedValue() != null);
            }
        }        
    }        
}
