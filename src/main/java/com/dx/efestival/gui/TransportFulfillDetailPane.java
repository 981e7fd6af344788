/*
 * A detail tab listing the vehicle and driver rows of one transport activity. setObject loads the
 * rows on a background thread and passes this pane as the container, so the watcher's add, remove
 * and change callbacks all lead to a full reload. The rest of the panel uses the selection helpers
 * to find the row to edit or delete. deleteSelected deletes the row and then asks the watcher to
 * reload the class; the table changes only through that reload.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// Tab "Biler/sjåfører": the vehicles and drivers put on the selected transport assignment.
public class TransportFulfillDetailPane extends DetailPage implements DataObjectContainer {
	/**
	 * Holds the loaded rows; the table shows this model, with headings set in the constructor.
	 */
	private Model model = new Model();
	private DXTable table = new DXTable(model);
	private TransportActivity activity;

	public TransportFulfillDetailPane() {
		super();
		setName("Biler/sj\u00e5f\u00f8rer");
		setLayout(new BorderLayout());
		table.configureColumn(0, "Kj\u00f8ret\u00f8y", 200);
		table.configureColumn(1, "Sj\u00e5f\u00f8r", 200);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void setObject(DataObject object) {
		activity = (TransportActivity) object;
		// Releases this pane from the watcher before each load; the new load registers it again as
		// its container.
		DatabaseWatcher.getInstance().release(this);
		model.clear();
		if (activity == null) {
			return;
		}
		// The id is captured at call time so the later check can tell whether the selection has
		// moved on while the load was running.
		final long id = activity.getId();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The left joins keep rows that lack a vehicle or a driver; bil or sjafor is
					// then null.
					final List<TransportFulfillment> list = DataObject.load(TransportFulfillment.class, TransportFulfillDetailPane.this,
						"select transport_transportmiddel_sjafor.*, transportmiddel.navn as bil, concat(person.fornavn, ' ', person.etternavn) as sjafor " +
						"from transport_transportmiddel_sjafor left join transportmiddel on transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id " +
						"left join person on transport_transportmiddel_sjafor.person_id = person.id where transport_transportmiddel_sjafor.aktivitet_id = ?", id);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (activity != null && activity.getId() == id) { // a later selection's load shows its own
								// Clears again because two loads for the same id, such as
								// setObject followed by reload, could otherwise both append their
								// rows.
								model.clear();
								model.addAll(list);
							}
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void addTableFocusListener(FocusListener listener) {
		table.addFocusListener(listener);
	}

	public boolean hasTableFocus() {
		return table.hasFocus();
	}

	public TransportFulfillment getSelectedFullfillment() {
		return model.get(table.getSelectedRow());
	}

	// true unless the selected row still lacks a driver
	public boolean isSelectedFullfilled() {
		TransportFulfillment fulfillment = getSelectedFullfillment();
		// A personID of 0 marks a row with no driver, for example a vehicle added without one.
		return fulfillment == null || fulfillment.getPersonID() != 0;
	}

	public String getDeleteDescription() {
		TransportFulfillment fulfillment = getSelectedFullfillment();
		return fulfillment == null ? "" : "kj\u00f8ret\u00f8y '" + fulfillment.getVehicleName() + "' fra oppdraget";
	}

	/**
	 * The selected row is captured on the calling thread. The delete and the watcher reload run in
	 * the background, and the table keeps the row until that reload runs setObject.
	 */
	public void deleteSelected() {
		final TransportFulfillment fulfillment = getSelectedFullfillment();
		if (fulfillment == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					fulfillment.delete();
					DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void objectChanged(TransportActivity changed) {
		if (changed.equals(activity)) {
			// Only the reference is updated, without a reload, since the listed rows are found by
			// the activity id alone.
			activity = changed;
		}
	}

	public void objectDeleted(TransportActivity deleted) {
		if (deleted.equals(activity)) {
			setObject(null);
		}
	}

	@SuppressWarnings("rawtypes")
	public void objectsAdded(List list) {
		// Any added, removed or changed fulfillment, whichever activity it belongs to, reloads the
		// whole list for the shown activity.
		reload();
	}

	@SuppressWarnings("rawtypes")
	public void objectsRemoved(List list) {
		reload();
	}

	@SuppressWarnings("rawtypes")
	public void objectsChanged(List list) {
		reload();
	}

	private void reload() {
		// setObject runs on the event thread. With a null activity it just clears the table.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setObject(activity);
			}
		});
	}

	/**
	 * Column 0 holds the vehicle name and column 1 the driver name.
	 */
	private class Model extends DXAbstractTableModel<TransportFulfillment> {
		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			TransportFulfillment fulfillment = data.get(row);
			return column == 0 ? fulfillment.getVehicleName() : fulfillment.getDriverName();
		}
	}
}
