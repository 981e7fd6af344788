package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

// Opens the list of credit customers, where new ones can be added.
public class ViewKundeAction extends GenericAction {

	public ViewKundeAction() {
		super("Kunder", "Vis og legg til kredittkunder");
	}

	public void actionPerformed(ActionEvent e) {
		// A new dialog is built on every click, and nothing is kept between openings.
		new VelgKundeDialog(false).display();
	}
}
