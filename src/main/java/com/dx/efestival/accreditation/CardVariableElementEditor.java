/*
 * Element editor whose fields, after the inherited x and y, are a choice of person field and a
 * font size defaulting to 12.
 */
package com.dx.efestival.accreditation;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// A field of the accredited person printed on the card.
public class CardVariableElementEditor extends CardElementEditor {
	/**
	 * The chosen entry is stored as the element's variable value, and load selects it back by that
	 * string.
	 */
	static final String[] VARIABLES = { "fornavn", "etternavn", "navn", "funksjon", "firma", "gruppe", "id" };

	public CardVariableElementEditor() {
		addField("variable", "Felt", new JComboBox(VARIABLES));
		addField("size", "Skriftst\u00f8rrelse", new JTextField("12"));
	}

	public String getName() {
		return "Variabel";
	}

	public String getType() {
		return "variable";
	}
}
