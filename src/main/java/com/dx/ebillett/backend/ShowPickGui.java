/*
 * A month browser of the partner's shows for the back office. The month field stays on day 1; the
 * arrow buttons move it one month, and load runs the query for that month and fills the list.
 * display lazily wraps the panel in a single internal frame on the desktop, and other actions read
 * the selection through ShowContainer.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;

// The back office's show picker: a month calendar with the partner's shows; the picked shows feed the menus' actions.
public class ShowPickGui extends JPanel implements ShowContainer, ActionListener {
	/**
	 * Kept at the first day of the shown month; load uses it as the inclusive start of the date
	 * range.
	 */
	private Calendar month = Calendar.getInstance();
	private JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
	private JButton btnPrev = new JButton("<");
	private JButton btnNext = new JButton(">");
	private JList list = new JList();
	private JInternalFrame frame;

	public ShowPickGui() {
		super(new BorderLayout());
		month.set(Calendar.DAY_OF_MONTH, 1);
		JPanel pnlMonth = new JPanel(new BorderLayout());
		pnlMonth.add(btnPrev, BorderLayout.WEST);
		pnlMonth.add(lblMonth, BorderLayout.CENTER);
		pnlMonth.add(btnNext, BorderLayout.EAST);
		add(pnlMonth, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Show show = (Show) value;
				// Each row prefixes the show's own text with its date in dd.MM.yyyy form.
				return super.getListCellRendererComponent(l, new SimpleDateFormat("dd.MM.yyyy").format(show.getDato()) + "  " + show, index, isSelected, cellHasFocus);
			}
		});
		btnPrev.addActionListener(this);
		btnNext.addActionListener(this);
	}

	// shows the picker in the back office's desktop
	public void display() {
		if (frame == null) {
			frame = new JInternalFrame("Forestillinger", true, true, true, true);
			// Closing only hides the frame, so the next display call reuses the same frame.
			frame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
			frame.setContentPane(this);
			frame.setSize(350, 450);
			Backend.getInstance().getDesktop().add(frame);
		}
		// The list is reloaded on every display, so shows added in the meantime appear.
		load();
		frame.setVisible(true);
		frame.toFront();
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than btnPrev moves forward. Calendar carries the year, so stepping back
		// from January gives December of the year before.
		month.add(Calendar.MONTH, e.getSource() == btnPrev ? -1 : 1);
		load();
	}

	private void load() {
		lblMonth.setText(new SimpleDateFormat("MMMM yyyy", new Locale("no", "NO")).format(month.getTime()));
		Calendar end = (Calendar) month.clone();
		// The range is half-open: it runs from the 1st of the month up to, but not including, the
		// 1st of the next month.
		end.add(Calendar.MONTH, 1);
		try {
			List<Show> shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and ixshow.dato >= ? and ixshow.dato < ? order by ixshow.dato, ixshow.kl",
				Connection.getInstance().getPartner().getPartnerID(), new java.sql.Date(month.getTimeInMillis()), new java.sql.Date(end.getTimeInMillis()));
			list.setListData(shows.toArray());
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	public Show getSelectedShow() {
		return (Show) list.getSelectedValue();
	}

	/**
	 * getSelectedValuesList on the raw JList returns a raw List, which is why the unchecked
	 * warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	public List<Show> getSelectedShows() {
		return list.getSelectedValuesList();
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}
}
