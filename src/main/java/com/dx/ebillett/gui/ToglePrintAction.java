package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;

import java.awt.event.ActionEvent;

/**
 * Turns ticket printing at sale on or off (the "dorsalg" setting: door sale without printed tickets).
 */
public class ToglePrintAction extends GenericAction {

	public ToglePrintAction() {
		super("Skriv ut billetter", "Slå utskrift av billetter ved salg av eller på");
		update();
	}

	public void actionPerformed(ActionEvent e) {
		// The setting is inverted: dorsalg true means printing is off, and when it is unset
		// printing is on.
		Settings.getInstance().setValue("dorsalg", !Settings.getInstance().getValueAsBoolean("dorsalg", false));
		update();
	}

	private void update() {
		boolean print = !Settings.getInstance().getValueAsBoolean("dorsalg", false);
		setSelected(print);
		setName(print ? "Skriv ut billetter: på" : "Skriv ut billetter: av");
	}
}
