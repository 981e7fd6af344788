/*
 * Clears the gift-card list on Esc or from the menu, and is enabled only while the list holds
 * cards. setEgavebillett must be called before use: it subscribes to list changes and binds Esc to
 * this action while the list's window is focused.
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
 * Empties the EgaveBillett list without using the cards (Esc).
 */
public class EgavebillettEmptyAction extends GenericAction implements TableModelListener {

	private EgaveBillett egaveBillett;

	public EgavebillettEmptyAction() {
		super("Tøm liste", "Tøm listen (Esc)", null, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		setEnabled(false);
	}

	public void setEgavebillett(EgaveBillett egaveBillett) {
		this.egaveBillett = egaveBillett;
		egaveBillett.addListener(this);
		egaveBillett.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "empty");
		egaveBillett.getActionMap().put("empty", this);
	}

	public void actionPerformed(ActionEvent e) {
		egaveBillett.empty();
	}

	/**
	 * Every change to the list recounts the cards, so emptying the list disables the action again.
	 */
	public void tableChanged(TableModelEvent e) {
		setEnabled(egaveBillett.tickets() > 0);
	}
}
