/*
 * Menu action that opens a non-modal dialog with the seat-colour legend panel, building the dialog
 * on first use and reusing it afterwards.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

// Shows what the colours of the seat map mean.
public class ViewSeatStatusAction extends GenericAction {

	private JDialog dialog;

	public ViewSeatStatusAction() {
		super("Setestatuser", "Vis hva fargene i setekartet betyr");
	}

	public void actionPerformed(ActionEvent e) {
		// The dialog is built only once, so later clicks just show the same dialog again where it
		// was left.
		if (dialog == null) {
			dialog = new JDialog(MainFrame.getMainFrame(), "Setestatuser", false);
			dialog.getContentPane().add(ViewSeatStatusesPanel.getInstance());
			dialog.pack();
			GuiUtil.center(dialog);
		}
		dialog.setVisible(true);
	}
}
