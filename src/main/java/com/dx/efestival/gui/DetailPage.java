package com.dx.efestival.gui;

import com.dx.db.DataObject;

import javax.swing.JPanel;

// A tab of an eFestival window showing (and editing) the object selected in its list.
public abstract class DetailPage extends JPanel {

	// shows the object (null: nothing selected)
	public abstract void setObject(DataObject object);

	// writes the edited fields into the object before it is saved
	public void store(DataObject object) {
	}
}
