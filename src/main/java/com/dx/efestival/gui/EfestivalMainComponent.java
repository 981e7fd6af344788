package com.dx.efestival.gui;

import com.dx.db.DataObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

// The list part of an eFestival window: what it shows, what is selected, and what can be done with it.
public interface EfestivalMainComponent {
	Component getComponent();

	Component getWestComponent();

	/**
	 * Pixel height the list gets above the detail tabs, used as the divider position.
	 */
	int getPrefferedHeight();

	List<Action> getActions();

	void addSelectionListener(ListSelectionListener listener);

	void removeSelectionListener(ListSelectionListener listener);

	DataObject getSelectedObject();

	/**
	 * Called from the saving thread, not the event thread, after the save succeeded.
	 */
	void saved(DataObject object);

	boolean canInsert();

	void doInsert(ActionEvent e);

	boolean canDelete();

	String getDeleteDescription();

	void delete();

	void focusMain();

	void cleanupMain();
}
