package com.dx.topptur;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

// Switch: print a punch card (klippekort) instead of a ticket when a registration is moved to another person.
public class ChangePrintAction extends GenericAction {

	public ChangePrintAction() {
		super("Skriv klippekort ved overf\u00f8ring", "Skriv ut klippekort i stedet for billett n\u00e5r billett overf\u00f8res");
		// Starts unselected, so a transfer prints a ticket until the user switches this on.
		setSelected(false);
	}

	public void actionPerformed(ActionEvent e) {
		// the check box menu item keeps the selected state
	}
}
