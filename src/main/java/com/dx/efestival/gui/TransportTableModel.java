/*
 * The table model for the open project's transport activities. loadData queries on the caller's
 * thread and swaps in the list on the event thread. The watcher callbacks then add, remove or
 * update single rows and pass removals and changes on to the TransportManager, so its detail panes
 * follow. Every change to data happens on the event thread.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.DXAbstractTableModel;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

// The transport assignments of the open project; kept in step with the database by the DatabaseWatcher.
public class TransportTableModel extends DXAbstractTableModel<TransportActivity> implements DataObjectContainer {
	/**
	 * The position of each heading must match the case numbers in getValueAt.
	 */
	private static final String[] COLUMNS = { "OK", "Navn", "Fra", "Til", "Beskrivelse" };
	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private TransportManager manager;

	public TransportTableModel(TransportManager manager) {
		this.manager = manager;
	}

	/**
	 * This method blocks on the database and throws DatabaseException to the caller. Only the list
	 * swap runs later, on the event thread.
	 */
	public void loadData(Class<TransportActivity> c, String sql, Object... args) throws DatabaseException {
		DatabaseWatcher.getInstance().release(this);
		final List<TransportActivity> list = DataObject.load(c, this, sql, args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clear();
				addAll(list);
			}
		});
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class<?> getColumnClass(int column) {
		// Returning Boolean for column 0 makes JTable draw the isFulfilled value as a check box.
		return column == 0 ? Boolean.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		TransportActivity activity = data.get(row);
		switch (column) {
		case 0:
			return Boolean.valueOf(activity.isFulfilled());
		case 1:
			return activity.getNavn();
		case 2:
			return activity.getTidFra() == null ? "" : format.format(activity.getTidFra());
		case 3:
			return activity.getTidTil() == null ? "" : format.format(activity.getTidTil());
		default:
			return activity.getDescription();
		}
	}

	public void add(TransportActivity activity) {
		data.add(activity);
		// Appends the row and fires for the last index; a list that grows to 3 rows fires for row
		// 2.
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	public void remove(TransportActivity activity) {
		// An activity that is not in the list is ignored without firing anything.
		int index = data.indexOf(activity);
		if (index >= 0) {
			data.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	public void changed(TransportActivity activity) {
		int index = data.indexOf(activity);
		if (index >= 0) {
			// Only fires a repaint for the row holding an equal activity; the stored instance is
			// not replaced.
			fireTableRowsUpdated(index, index);
		}
	}

	@SuppressWarnings("rawtypes")
	public void objectsAdded(final List list) {
		SwingUtilities.invokeLater(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				for (Object o : list) {
					// Skips activities already present, so a repeated notification adds no
					// duplicate rows.
					if (!data.contains(o)) {
						add((TransportActivity) o);
					}
				}
			}
		});
	}

	@SuppressWarnings("rawtypes")
	public void objectsRemoved(final List list) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Object o : list) {
					remove((TransportActivity) o);
					// Each removed activity also reaches the manager, which can then clear a pane
					// that shows it.
					manager.objectDeleted((TransportActivity) o);
				}
			}
		});
	}

	@SuppressWarnings("rawtypes")
	public void objectsChanged(final List list) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Object o : list) {
					changed((TransportActivity) o);
					// Repaints the row and then tells the manager, so the detail panes can
					// refresh.
					manager.objectChanged((TransportActivity) o);
				}
			}
		});
	}
}
