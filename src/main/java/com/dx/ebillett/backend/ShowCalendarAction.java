/*
 * Menu action that shows the ShowPickGui passed in; the picker reloads its month each time it is
 * displayed.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

// Vis > Kalender: opens the show picker.
public class ShowCalendarAction extends GenericAction {
	private ShowPickGui showPickGui;

	public ShowCalendarAction(ShowPickGui showPickGui) {
		super("Kalender", "Vis forestillinger i kalender");
		this.showPickGui = showPickGui;
	}

	public void actionPerformed(ActionEvent e) {
		showPickGui.display();
	}
}
