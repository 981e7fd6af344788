/*
 * Checks that the basket has rows, asks for confirmation (naming the selected show's title when a
 * show container is set), then runs the basket's printEmpty on a new thread so the event thread is
 * not held while printing.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

// Prints the seats in the shopping basket as unsold-seat tickets and then frees them.
public class PrintEmptySeatsAction extends GenericAction {

	/**
	 * Optional, set through setShowContainer and used only for the title in the confirmation text.
	 */
	private ShowContainer showContainer;

	public PrintEmptySeatsAction() {
		super("Skriv ut usolgte seter", "Skriv ut setene i handlekurven som usolgte billetter", ImageLoader.loadImageIcon("dx", "print.png"));
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		ShoppingBasket basket = ShoppingBasket.getInstance();
		// With no basket rows there is nothing to print, so the user is told to add the seats
		// first.
		if (basket.getRowCount() == 0) {
			MainFrame.showInfo("Legg setene som skal skrives ut i handlekurven først", "Skriv ut usolgte seter");
			return;
		}
		String show = showContainer != null && showContainer.getSelectedShow() != null ? " (" + showContainer.getSelectedShow().getTittel() + ")" : "";
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Skrive ut setene i handlekurven som usolgte billetter" + show + "?", "Skriv ut usolgte seter", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			new Thread(new Runnable() {
				public void run() {
					ShoppingBasket.getInstance().printEmpty();
				}
			}).start();
		}
	}
}
