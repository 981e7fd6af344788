package com.dx.common;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Asks the user for one line of text.
 */
public class SimpleInputDialog {

	private final Frame owner;
	private final String title;
	private final String message;

	public SimpleInputDialog(Frame owner, String title, String message) {
		this.owner = owner;
		this.title = title;
		this.message = message;
	}

	/** Shows the dialog; the text typed, or null when cancelled. */
	public String getInput() {
		// The dialog is modal, so the call returns only once the user closes it. OK on an empty
		// field gives "", not null.
		return JOptionPane.showInputDialog(owner, message, title, JOptionPane.QUESTION_MESSAGE);
	}
}
