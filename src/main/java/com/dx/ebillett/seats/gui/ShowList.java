/*
 * Shows a list of shows copied from the internal model in a single-selection table. refresh
 * rebuilds that list on the event thread whenever the connection or the set of shows changes, and
 * leaves it empty while disconnected. Selection changes are sent through ShowSelectionFunnel, but
 * not during a refresh: there one event goes out only if the earlier chosen show could not be
 * chosen again. showChanged only repaints the rows.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

// The shows on sale; choosing one shows its details and seat map.
public class ShowList extends JTable implements ShowContainer, ConnectionListener, ShowListener {

	private static final String[] COLUMNS = { "Dato", "Kl", "Tittel", "Sal", "Ledig" };
	private final ArrayList<Show> shows = new ArrayList<Show>();
	private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private final Model model = new Model();
	/**
	 * True during a refresh, so the selection events caused by clearing and refilling the list are
	 * not passed on.
	 */
	private boolean refreshing;

	public ShowList() {
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		getColumnModel().getColumn(0).setPreferredWidth(70);
		getColumnModel().getColumn(1).setPreferredWidth(45);
		getColumnModel().getColumn(2).setPreferredWidth(220);
		getColumnModel().getColumn(4).setPreferredWidth(45);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && !refreshing) {
					ShowSelectionFunnel.getInstance().fireShowSelected(ShowList.this, getSelectedShow());
				}
			}
		});
		Connection.getInstance().addConnectionListener(this);
		InternalModel.getInstance().addShowListener(this);
	}

	public Show getSelectedShow() {
		int row = getSelectedRow();
		// The bounds check means a selected row outside the current list gives null instead of an
		// exception.
		return row >= 0 && row < shows.size() ? shows.get(row) : null;
	}

	public List<Show> getSelectedShows() {
		ArrayList<Show> list = new ArrayList<Show>();
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			list.add(shows.get(rows[i]));
		}
		return list;
	}

	public List<Show> getShows() {
		// Returns the live list, so callers see each later refresh.
		return shows;
	}

	public void addListSelectionListener(ListSelectionListener l) {
		getSelectionModel().addListSelectionListener(l);
	}

	public void select(Show show) {
		int row = shows.indexOf(show);
		if (row >= 0) {
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
		}
	}

	// Reads the shows from the internal model again, keeping the chosen one
	public void refresh() {
		// Run later on the event thread because refresh is also called from connection and show
		// listeners.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Show selected = getSelectedShow();
				refreshing = true;
				shows.clear();
				if (Connection.getInstance().isConnected()) {
					// While disconnected the list stays empty, so the table shows no rows.
					shows.addAll(InternalModel.getInstance().getShows());
				}
				model.fireTableDataChanged();
				if (selected != null) {
					// select finds the show by equals; when that show is no longer in the list, no
					// row stays selected.
					select(selected);
				}
				refreshing = false;
				// The event goes out only when a show was chosen before and is no longer chosen,
				// and then carries null. If nothing was chosen before, no event is sent.
				if (selected != null && !selected.equals(getSelectedShow())) {
					ShowSelectionFunnel.getInstance().fireShowSelected(ShowList.this, getSelectedShow());
				}
			}
		});
	}

	public void connect() throws Exception {
		refresh();
	}

	public void disconnect() {
		refresh();
	}

	public String getDescription() {
		return null;
	}

	public void showAdded(Partner partner, Show show) {
		refresh();
	}

	public void showRemoved(Partner partner, Show show) {
		refresh();
	}

	public void showChanged(Partner partner, Show show) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Skipped when the list is empty, since the update would otherwise cover rows 0 to
				// -1.
				if (shows.size() > 0) {
					model.fireTableRowsUpdated(0, shows.size() - 1);
				}
			}
		});
	}

	private class Model extends AbstractTableModel {

		public int getRowCount() {
			return shows.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			Show s = shows.get(row);
			switch (column) {
			case 0:
				// A missing date or time shows as an empty cell.
				return s.getDato() != null ? dateFormat.format(s.getDato()) : "";
			case 1:
				return s.getTidspunkt() != null ? timeFormat.format(s.getTidspunkt()) : "";
			case 2:
				return s.getTittel();
			case 3:
				return s.getSal();
			// The default case gives column 4, the free count.
			default:
				return s.getLedig();
			}
		}
	}
}
