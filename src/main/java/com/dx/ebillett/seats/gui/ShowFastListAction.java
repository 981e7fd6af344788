/*
 * F2 opens a choice dialog holding the shows in the show list's order, with the chosen show
 * preselected or, if none is chosen, the first show. The show picked is selected in the list,
 * which then gets the keyboard focus.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

// Picks a show from a quick list by keyboard and chooses it in the show list.
public class ShowFastListAction extends GenericAction {

	private final ShowList showList;

	public ShowFastListAction(ShowList showList) {
		super("Hurtigliste", "Velg forestilling fra hurtigliste", null, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		this.showList = showList;
	}

	public void actionPerformed(ActionEvent e) {
		Object[] shows = showList.getShows().toArray();
		// With no shows there is nothing to choose, so no dialog opens.
		if (shows.length == 0) {
			return;
		}
		// The dialog shows each show through its toString and returns null when it is cancelled.
		Object chosen = JOptionPane.showInputDialog(MainFrame.getMainFrame(), "Forestilling", "Hurtigliste", JOptionPane.PLAIN_MESSAGE, null, shows,
				showList.getSelectedShow() != null ? showList.getSelectedShow() : shows[0]);
		if (chosen != null) {
			showList.select((Show) chosen);
			// Focus goes back to the list so the keyboard keeps working there.
			showList.requestFocusInWindow();
		}
	}
}
