/*
 * Uses the gift cards in the EgaveBillett list on F7 or from the menu. The action starts disabled.
 * setEgavebillett, which must come before actionPerformed, hooks the action to the list's changes
 * and binds F7 while the list's window is focused.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Marks the gift cards in the EgaveBillett list as used (F7); enabled while the list has cards.
 */
public class EgavebillettUseAction extends GenericAction implements TableModelListener {

	private EgaveBillett egaveBillett;

	public EgavebillettUseAction() {
		super("Bruk gavebilletter", "Bruk gavebillettene i listen (F7)", null, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		setEnabled(false);
	}

	public void setEgavebillett(EgaveBillett egaveBillett) {
		this.egaveBillett = egaveBillett;
		egaveBillett.addListener(this);
		egaveBillett.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "use");
		egaveBillett.getActionMap().put("use", this);
	}

	public void actionPerformed(ActionEvent e) {
		egaveBillett.use();
	}

	/**
	 * The action is enabled exactly when the list reports at least one card; the check runs on
	 * every table change.
	 */
	public void tableChanged(TableModelEvent e) {
		setEnabled(egaveBillett.tickets() > 0);
	}
}
