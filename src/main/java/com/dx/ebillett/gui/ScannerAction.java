/*
 * Opens a non-modal window for scanning at the door, after checking that a show is selected. Each
 * ID typed or scanned and ended with Enter is normalised and handed to a
 * KeyboardWedgeScannerListener built on the same show container. One listener serves the whole
 * life of the window.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.scanner.KeyboardWedgeScannerListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A window to scan or type ticket IDs for the selected shows at the door; each ID is
 * checked and let in as a scan from the ticket scanner would be.
 */
public class ScannerAction extends GenericAction {

	/**
	 * Must be set with setShowTable before the action first runs, because actionPerformed reads it
	 * at once.
	 */
	private ShowContainer showTable;

	public ScannerAction() {
		super("Skanner", "Skann billetter inn til valgt forestilling");
	}

	public void setShowTable(ShowContainer showTable) {
		this.showTable = showTable;
	}

	public void actionPerformed(ActionEvent e) {
		if (showTable.getSelectedShow() == null) {
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
			return;
		}
		final KeyboardWedgeScannerListener scanner = new KeyboardWedgeScannerListener(showTable);
		// Non-modal, so the rest of the program stays usable while the window is open.
		JDialog dialog = new JDialog(MainFrame.getMainFrame(), "Skanner: " + showTable.getSelectedShow().getTittel(), false);
		final JTextField txtID = new JTextField(16);
		txtID.setFont(txtID.getFont().deriveFont(22f));
		txtID.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String id = txtID.getText().trim();
				// Clears the field before checking, so the next scan starts empty even when this
				// one is rejected.
				txtID.setText("");
				try {
					// Parsing and printing back normalises the ID: "0042" becomes "42" and "+7"
					// becomes "7". Text that is not a whole number goes to the error dialog.
					scanner.scan(String.valueOf(Long.parseLong(id)));
				} catch (NumberFormatException e1) {
					MainFrame.showError(id + " er ikke en gyldig billett ID", "Ugyldig billett ID");
				}
			}
		});
		dialog.getContentPane().add(new JLabel("Skann eller skriv billett ID og trykk [enter]"), BorderLayout.NORTH);
		dialog.getContentPane().add(txtID, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(MainFrame.getMainFrame());
		dialog.setVisible(true);
	}
}
