package com.dx.treetable;

import javax.swing.tree.TreeModel;

/**
 * Tree model with columns: each node is a table row. The column whose class is TreeTableModel.class
 * shows the tree.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	@SuppressWarnings("rawtypes")
	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);
}
