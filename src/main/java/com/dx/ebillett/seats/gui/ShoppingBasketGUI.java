/*
 * Shows the shopping basket's table model with Norwegian headers and set widths, and draws and
 * edits the first column as a checkbox. Every settled change of the table's row selection is
 * copied row by row into the basket.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.seats.ShoppingBasket;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// The shopping basket as a table; the seats of the chosen rows are marked in the seat map.
public class ShoppingBasketGUI extends JTable {

	private static final String[] COLUMNS = { "", "Forestilling", "Dato", "Kl", "Antall", "Kategori", "Plass", "Pris" };
	private static final int[] WIDTHS = { 20, 160, 60, 40, 45, 90, 110, 60 };

	public ShoppingBasketGUI() {
		super(ShoppingBasket.getInstance());
		// COLUMNS and WIDTHS are read with the same index, and the model needs at least as many
		// columns as COLUMNS has, otherwise getColumn fails.
		for (int i = 0; i < COLUMNS.length; i++) {
			getColumnModel().getColumn(i).setHeaderValue(COLUMNS[i]);
			getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
		}
		getColumnModel().getColumn(0).setCellRenderer(getDefaultRenderer(Boolean.class));
		getColumnModel().getColumn(0).setCellEditor(getDefaultEditor(Boolean.class));
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only the settled selection is copied, and every row's state is written, not only
				// the rows that changed.
				if (!e.getValueIsAdjusting()) {
					ShoppingBasket basket = ShoppingBasket.getInstance();
					for (int i = 0; i < basket.getRowCount(); i++) {
						basket.selectRow(i, isRowSelected(i));
					}
				}
			}
		});
	}
}
