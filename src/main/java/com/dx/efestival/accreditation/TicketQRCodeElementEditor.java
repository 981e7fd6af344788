package com.dx.efestival.accreditation;

import javax.swing.JTextField;

// A QR code of the card's ticket number, read by the scanners at the gates.
public class TicketQRCodeElementEditor extends CardElementEditor {

	public TicketQRCodeElementEditor() {
		// A single size field, because the code is square; 25 mm by default.
		addField("size", "St\u00f8rrelse (mm)", new JTextField("25"));
	}

	public String getName() {
		return "QR-kode";
	}

	public String getType() {
		return "qrcode";
	}
}
