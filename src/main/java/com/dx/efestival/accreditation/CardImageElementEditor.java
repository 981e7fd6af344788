package com.dx.efestival.accreditation;

import javax.swing.JTextField;

// An image (logo, or the person's photo) on the card.
public class CardImageElementEditor extends CardElementEditor {

	public CardImageElementEditor() {
		// There is no default file; the image is 20 × 20 mm until changed.
		addField("file", "Bildefil", new JTextField());
		addField("width", "Bredde (mm)", new JTextField("20"));
		addField("height", "H\u00f8yde (mm)", new JTextField("20"));
	}

	public String getName() {
		return "Bilde";
	}

	public String getType() {
		return "image";
	}
}
