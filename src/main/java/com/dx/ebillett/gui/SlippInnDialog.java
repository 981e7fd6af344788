package com.dx.ebillett.gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks how to find the tickets to let in: by ticket ID, by the last digits of the credit card,
 * or by the reference number of the web receipt. The first field filled in counts.
 */
public class SlippInnDialog {

	private String title;
	private String billettID;
	private String kredittKort;
	private String refNr;

	public SlippInnDialog() {
		this("Slipp inn");
	}

	public SlippInnDialog(String title) {
		this.title = title;
	}

	/** Shows the dialog; true when the user pressed OK with something filled in. */
	public boolean display() {
		JTextField txtBillettID = new JTextField(15);
		JTextField txtKort = new JTextField(15);
		JTextField txtRef = new JTextField(15);
		JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
		panel.add(new JLabel("Billett ID"));
		panel.add(txtBillettID);
		panel.add(new JLabel("Siste siffer i kredittkort"));
		panel.add(txtKort);
		panel.add(new JLabel("Referansenummer"));
		panel.add(txtRef);
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		// Only the first non-empty field, in the order ID, card, reference, is kept; the others
		// stay null.
		billettID = value(txtBillettID);
		kredittKort = billettID == null ? value(txtKort) : null;
		refNr = billettID == null && kredittKort == null ? value(txtRef) : null;
		return billettID != null || kredittKort != null || refNr != null;
	}

	/**
	 * Whitespace alone counts as empty and gives null.
	 */
	private static String value(JTextField field) {
		String text = field.getText().trim();
		return text.length() > 0 ? text : null;
	}

	public String getBillettID() {
		return billettID;
	}

	public String getKredittKort() {
		return kredittKort;
	}

	public String getRefNr() {
		return refNr;
	}
}
