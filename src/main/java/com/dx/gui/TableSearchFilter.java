package com.dx.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Search field for a SearchAndSortTable: the table shows only rows containing the typed text.
 */
public class TableSearchFilter extends JTextField implements DocumentListener {

	private SearchAndSortTable table;

	public TableSearchFilter(SearchAndSortTable table) {
		super(15);
		this.table = table;
		setToolTipText("Søk");
		getDocument().addDocumentListener(this);
	}

	/**
	 * Refilters on every insert and removal, so the table narrows while the user types.
	 */
	public void insertUpdate(DocumentEvent e) {
		table.setSearchText(getText());
	}

	public void removeUpdate(DocumentEvent e) {
		table.setSearchText(getText());
	}

	/**
	 * Attribute changes leave the text as it is, so nothing is refiltered.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
}
