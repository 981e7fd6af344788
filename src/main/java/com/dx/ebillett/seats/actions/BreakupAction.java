/*
 * Asks how many tickets go into the first part of the row selected in the attached basket GUI,
 * then calls the matching basket split method. No selection, or a row with fewer than two tickets,
 * is refused with a message.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

// Splits the chosen basket row in two, or into single tickets, so the parts can get other categories.
public class BreakupAction extends GenericAction {

	private ShoppingBasketGUI gui;

	public BreakupAction() {
		super("Del opp", "Del opp valgt rad i handlekurven", ImageLoader.loadImageIcon("icons", "basket_split.png"));
	}

	public void setShoppingBasketGUI(ShoppingBasketGUI gui) {
		this.gui = gui;
	}

	public void actionPerformed(ActionEvent e) {
		int row = gui != null ? gui.getSelectedRow() : -1;
		ShoppingBasket basket = ShoppingBasket.getInstance();
		if (row < 0 || basket.getAntall(row) < 2) {
			MainFrame.showInfo("Velg en rad med flere billetter", "Del opp");
			return;
		}
		String answer = JOptionPane.showInputDialog(MainFrame.getMainFrame(), "Antall billetter i første del (tomt: del opp i enkeltbilletter)", "Del opp", JOptionPane.QUESTION_MESSAGE);
		// Cancel returns null and ends the action silently. A blank answer splits the row into
		// single tickets.
		if (answer == null) {
			return;
		}
		if (answer.trim().length() == 0) {
			basket.breakSelectedRow();
			return;
		}
		try {
			int antall = Integer.parseInt(answer.trim());
			// Only values from 1 to the row count minus one are accepted. For a row of 5 tickets,
			// 3 puts 3 in the first part, while 0, 5 or non-numeric text fall through to the
			// warning naming 1 to 4.
			if (antall > 0 && antall < basket.getAntall(row)) {
				basket.breakSelectedRow(antall);
				return;
			}
		} catch (NumberFormatException ex) {
			// falls through to the message
		}
		MainFrame.showWarning("Skriv et tall mellom 1 og " + (basket.getAntall(row) - 1), "Del opp");
	}
}
