package com.dx.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * JTable with helpers for titling/sizing columns and one renderer for all cells. Subclasses may
 * give their own header component through createTableHeader().
 */
public class DXTable extends JTable {

	private TableCellRenderer renderer;

	public DXTable() {
	}

	public DXTable(TableModel model) {
		super(model);
	}

	/**
	 * index is the position in the column model, so it shifts when the user moves columns.
	 */
	public void configureColumn(int index, String title, int width) {
		TableColumn column = getColumnModel().getColumn(index);
		column.setHeaderValue(title);
		column.setPreferredWidth(width);
	}

	public void setRenderer(TableCellRenderer renderer) {
		this.renderer = renderer;
		repaint();
	}

	/**
	 * A set renderer draws every cell, overriding per-column and per-class renderers; null
	 * restores those.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		return renderer != null ? renderer : super.getCellRenderer(row, column);
	}

	// the component shown above the columns in an enclosing scroll pane
	protected Component createTableHeader() {
		return getTableHeader();
	}

	/**
	 * Runs when the table is put into a scroll pane; super installs the standard header first.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container viewport = getParent();
		if (viewport instanceof JViewport && viewport.getParent() instanceof JScrollPane) {
			Component header = createTableHeader();
			// The column header is replaced only when a subclass returns a different component.
			if (header != getTableHeader()) {
				((JScrollPane) viewport.getParent()).setColumnHeaderView(header);
			}
		}
	}
}
