/*
 * Opens a new read-only text dialog listing the session's activity entries one per line, or a
 * placeholder text when there are none.
 */
package com.dx.ebillett.util;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Shows the activity log of this session.
public class ActivityLogAction extends GenericAction {

	public ActivityLogAction() {
		super("Aktivitetslogg", "Vis hva som er gjort i denne økten");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// getEntries returns a snapshot, so entries added while the dialog is open appear only
		// when it is opened again.
		List<String> entries = ActivityLog.getInstance().getEntries();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < entries.size(); i++) {
			text.append(entries.get(i)).append('\n');
		}
		JTextArea area = new JTextArea(entries.isEmpty() ? "Ingen aktivitet registrert" : text.toString());
		area.setEditable(false);
		// A new dialog is made on each click, so several can be open at once.
		JDialog dialog = new JDialog(GuiUtil.getMainFrame(), "Aktivitetslogg");
		dialog.add(new JScrollPane(area));
		dialog.setSize(500, 400);
		GuiUtil.center(dialog);
		dialog.setVisible(true);
	}
}
