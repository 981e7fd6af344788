/*
 * Undoes the basket's last transaction after a yes/no confirmation. Without a last transaction, or
 * when the user answers No, nothing is changed.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

// Undoes the last sale: its tickets are credited and its seats freed.
public class RollbackAction extends GenericAction {

	public RollbackAction() {
		super("Angre siste salg", "Annuller billettene fra siste salg", ImageLoader.loadImageIcon("dx", "undo.png"));
	}

	public void actionPerformed(ActionEvent e) {
		if (ShoppingBasket.getInstance().getLastTransaction() == null) {
			MainFrame.showInfo("Det er ikke noe salg å angre", "Angre salg");
			return;
		}
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du annullere billettene fra siste salg?", "Angre salg", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// The rollback runs on a new thread while a loading page is shown. finally disposes the
		// page whether the rollback succeeded or failed.
		new Thread(new Runnable() {
			public void run() {
				LoadingPage.getInstance().showLoading("Angrer salg");
				try {
					ShoppingBasket.getInstance().rollbackLastTransaction();
				} catch (Exception ex) {
					MainFrame.showError(ex);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
