package com.dx.gui;

import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table whose rows sort by clicking a column header and can be narrowed by a search text.
 * View rows map back to model rows with getOrigRow.
 */
public class SearchAndSortTable extends DXTable {

	public SearchAndSortTable() {
		setAutoCreateRowSorter(true);
	}

	public SearchAndSortTable(TableModel model) {
		super(model);
		setAutoCreateRowSorter(true);
	}

	public int getOrigRow(int viewRow) {
		// Negative values such as -1 for no selection pass through unchanged.
		return viewRow < 0 ? viewRow : convertRowIndexToModel(viewRow);
	}

	public int getOrigSelectedRow() {
		return getOrigRow(getSelectedRow());
	}

	// shows only rows where some cell contains the text (case-insensitive)
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setSearchText(String text) {
		String search = text == null ? "" : text.trim();
		// Only a TableRowSorter can filter; with another sorter the search text has no effect.
		if (getRowSorter() instanceof TableRowSorter) {
			// Pattern.quote makes the text literal, so '.' or '(' match themselves; empty text
			// removes the filter.
			RowFilter filter = search.length() == 0 ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(search));
			((TableRowSorter) getRowSorter()).setRowFilter(filter);
		}
	}
}
