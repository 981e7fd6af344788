package com.dx.gui;

import javax.swing.Action;

/**
 * Contents of a CategorySelectionPanel: categories, each with a list of actions.
 */
public interface CategorySelectionPanelModel {

	/**
	 * Category count; valid category indices run from 0 to this minus one.
	 */
	int getCategories();

	String getCategory(int index);

	int getActions(int categoryIndex);

	Action getAction(int categoryIndex, int index);
}
