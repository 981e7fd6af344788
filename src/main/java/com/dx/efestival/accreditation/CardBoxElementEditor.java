package com.dx.efestival.accreditation;

import javax.swing.JTextField;

// A filled rectangle on the card (colour bands for access groups).
public class CardBoxElementEditor extends CardElementEditor {

	/**
	 * These fields come after the base x and y fields. The defaults give a 20 × 10 mm black box.
	 */
	public CardBoxElementEditor() {
		addField("width", "Bredde (mm)", new JTextField("20"));
		addField("height", "H\u00f8yde (mm)", new JTextField("10"));
		addField("color", "Farge (#rrggbb)", new JTextField("#000000"));
	}

	public String getName() {
		return "Boks";
	}

	public String getType() {
		return "box";
	}
}
