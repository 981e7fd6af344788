/*
 * Element editor for fixed text, adding an empty text field and a font size of 12 after the
 * inherited x and y.
 */
package com.dx.efestival.accreditation;

import javax.swing.JTextField;

// A fixed text on the card.
public class TextCardElementEditor extends CardElementEditor {

	public TextCardElementEditor() {
		addField("text", "Tekst", new JTextField());
		addField("size", "Skriftst\u00f8rrelse", new JTextField("12"));
	}

	public String getName() {
		return "Tekst";
	}

	public String getType() {
		return "text";
	}
}
