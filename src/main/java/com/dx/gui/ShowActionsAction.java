/*
 * Lists every action loaded through GenericAction in a modal table dialog, sorted by name, with
 * each action's description and shortcut.
 */
package com.dx.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

/**
 * Shows a list of the program's actions (those loaded with GenericAction.loadAction) with their
 * keyboard shortcuts.
 */
public class ShowActionsAction extends GenericAction {

	public ShowActionsAction() {
		super("Hurtigtaster", "Vis alle handlinger og hurtigtaster");
	}

	public void actionPerformed(ActionEvent e) {
		List<GenericAction> actions = GenericAction.getLoadedActions();
		Collections.sort(actions, new Comparator<GenericAction>() {
			public int compare(GenericAction a, GenericAction b) {
				// String.valueOf turns a null name into "null" so sorting does not throw, and case
				// is ignored, so "lagre" and "Lagre" sort together.
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Handling", "Beskrivelse", "Hurtigtast" }, 0) {
			public boolean isCellEditable(int row, int column) {
				// Read-only view: no cell can be edited.
				return false;
			}
		};
		for (int i = 0; i < actions.size(); i++) {
			GenericAction action = actions.get(i);
			KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
			String keyText = "";
			if (key != null) {
				String modifiers = KeyEvent.getModifiersExText(key.getModifiers());
				// The modifier text and key text are joined with "+", giving for example "Ctrl+S";
				// without modifiers only the key text, such as "F5", is shown.
				keyText = (modifiers.length() > 0 ? modifiers + "+" : "") + KeyEvent.getKeyText(key.getKeyCode());
			}
			model.addRow(new Object[] { action.getName(), action.getValue(Action.SHORT_DESCRIPTION), keyText });
		}
		JDialog dialog = new JDialog(GuiUtil.getMainFrame(), "Handlinger og hurtigtaster", true);
		dialog.add(new StripedScrollPane(new JTable(model)));
		dialog.setSize(600, 500);
		dialog.setLocationRelativeTo(GuiUtil.getMainFrame());
		// The dialog is modal, so this call returns when the user closes it.
		dialog.setVisible(true);
	}
}
