package com.dx.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of row objects; subclasses give the columns.
 */
public abstract class DXAbstractTableModel<T> extends AbstractTableModel {

	protected List<T> data = new ArrayList<T>();

	public int getRowCount() {
		return data.size();
	}

	// the row object, or null when the row is outside the list (e.g. -1 for no selection)
	public T get(int row) {
		return row >= 0 && row < data.size() ? data.get(row) : null;
	}

	public void addAll(Collection<? extends T> rows) {
		// An empty insert fires nothing, since its last index would lie below the first.
		if (rows.isEmpty()) {
			return;
		}
		// Example: with 3 rows, adding 2 fires an insert of rows 3 to 4.
		int first = data.size();
		data.addAll(rows);
		fireTableRowsInserted(first, data.size() - 1);
	}

	public void clear() {
		data.clear();
		fireTableDataChanged();
	}
}
