package com.dx.gui;

import javax.swing.JDialog;

/**
 * Work run by a RunnableDialog off the event thread; getDialog gives the progress dialog, e.g. as
 * parent for questions asked while the task runs, and setMessage changes the text it shows.
 */
public abstract class RunnableTask implements Runnable {

	private RunnableDialog dialog;

	/**
	 * Package-private: set by the RunnableDialog constructor.
	 */
	void setDialog(RunnableDialog dialog) {
		this.dialog = dialog;
	}

	public JDialog getDialog() {
		return dialog;
	}

	/**
	 * With no dialog, the message is dropped.
	 */
	public void setMessage(String message) {
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}
}
