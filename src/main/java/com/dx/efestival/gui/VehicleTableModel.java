/*
 * The table model of the logged-in partner's vehicles. The constructor loads them on a background
 * thread and feeds the result through objectsAdded, the same path the watcher's notifications
 * take. All changes to data run on the event thread, and duplicates are skipped.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

// The partner's vehicles (transportmiddel); kept in step with the database by the DatabaseWatcher.
public class VehicleTableModel extends DXAbstractTableModel<TransportVehicle> implements DataObjectContainer {

	public VehicleTableModel() {
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<TransportVehicle> list = DataObject.load(TransportVehicle.class, VehicleTableModel.this, "select * from transportmiddel where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
					// Going through objectsAdded moves the insert onto the event thread and skips
					// any vehicle a notification added first.
					objectsAdded(list);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public int getColumnCount() {
		// There are six columns, matching the cases in getValueAt.
		return 6;
	}

	public Object getValueAt(int row, int column) {
		TransportVehicle vehicle = data.get(row);
		switch (column) {
		case 0:
			return vehicle.getNavn();
		case 1:
			return vehicle.getRegistration();
		case 2:
			// A driver id of null or 0 gives "" and any other id, such as 17, gives "S".
			return vehicle.getDriverID() != null && vehicle.getDriverID() != 0 ? "S" : "";
		case 3:
			return vehicle.getType();
		case 4:
			return vehicle.getSize();
		default:
			return vehicle.getDescription();
		}
	}

	public void add(TransportVehicle vehicle) {
		data.add(vehicle);
		// Fires for the new last index after appending.
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	public void remove(TransportVehicle vehicle) {
		// A vehicle that is not in the list is ignored.
		int index = data.indexOf(vehicle);
		if (index >= 0) {
			data.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	@SuppressWarnings("rawtypes")
	public void objectsAdded(final List list) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Object o : list) {
					if (!data.contains(o)) {
						add((TransportVehicle) o);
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
					remove((TransportVehicle) o);
				}
			}
		});
	}

	@SuppressWarnings("rawtypes")
	public void objectsChanged(List list) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}
}
