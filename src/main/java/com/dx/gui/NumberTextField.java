package com.dx.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that accepts digits only; getValue gives the number, or null when empty.
 */
public class NumberTextField extends JTextField {

	public NumberTextField() {
		setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// Checks every insertion, pasted text included; a single non-digit rejects the
				// whole insert.
				if (str != null && str.matches("[0-9]*")) {
					super.insertString(offs, str, a);
				}
			}
		});
	}

	public Long getValue() {
		String text = getText().trim();
		// A number beyond Long.MAX_VALUE makes Long.valueOf throw NumberFormatException.
		return text.length() == 0 ? null : Long.valueOf(text);
	}
}
