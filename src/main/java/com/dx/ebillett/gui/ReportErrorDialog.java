/*
 * The handler for errors no code caught. On the event thread it shows the exception with its full
 * stack trace and offers to open the mail program with the trace as the report body. In a headless
 * runtime it does nothing.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shown for errors no code caught: the error with its details, and the choice to mail a
 * report to the vendor.
 */
public class ReportErrorDialog implements ReportErrorDialogManager.ReportErrorDialogInterface {

	public void showReportErrorDialog(final Throwable e) {
		// Without a display no dialog can be shown, so the error is dropped here.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StringWriter trace = new StringWriter();
				// Prints the whole stack trace into a string; the same text fills the read-only
				// area and the mail body.
				e.printStackTrace(new PrintWriter(trace));
				JTextArea text = new JTextArea(trace.toString(), 12, 60);
				text.setEditable(false);
				Object[] message = new Object[] { "Det oppstod en uventet feil: " + e, new JScrollPane(text) };
				Object[] options = new Object[] { "Send feilrapport", "Lukk" };
				// "Lukk" is the default button. Only "Send feilrapport" returns 0; closing the
				// dialog returns -1 and sends nothing.
				int answer = JOptionPane.showOptionDialog(MainFrame.getMainFrame(), message, "Feil", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[1]);
				if (answer == 0) {
					try {
						// When no ApplicationValues instance exists, the subject carries no
						// program name.
						ApplicationValues values = ApplicationValues.getInstance();
						Util.openMailClient("post@vendor.example", "Feilrapport " + (values != null ? values.getApplicationName() : ""), trace.toString());
					} catch (Exception e1) {
						MainFrame.showError("Kunne ikke åpne epostprogrammet: " + e1.getMessage(), "Feilrapport");
					}
				}
			}
		});
	}
}
