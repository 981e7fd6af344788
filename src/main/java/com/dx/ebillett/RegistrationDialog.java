/*
 * Collects participant details for the given basket lines. display builds a four-column grid with
 * one row per entry, prefilled with the entry's current name, phone and e-mail. It repeats the
 * OK/Cancel dialog until every name is filled, then writes the trimmed values back into the
 * entries.
 */
package com.dx.ebillett;

import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Asks for the participant (name, phone, e-mail) of each basket line whose show requires
 * registration, before the sale goes through.
 */
public class RegistrationDialog {

	private List<ShoppingBasket.Entry> entries;

	public RegistrationDialog(List<ShoppingBasket.Entry> entries) {
		this.entries = entries;
	}

	/** Shows the dialog; true when every line got a name and the user pressed OK. */
	public boolean display() {
		// Zero rows lets GridLayout grow with the number of entries; the four columns match the
		// header labels.
		JPanel panel = new JPanel(new GridLayout(0, 4, 4, 4));
		panel.add(new JLabel("Forestilling"));
		panel.add(new JLabel("Navn"));
		panel.add(new JLabel("Telefon"));
		panel.add(new JLabel("Epost"));
		ArrayList<JTextField[]> fields = new ArrayList<JTextField[]>();
		for (int i = 0; i < entries.size(); i++) {
			ShoppingBasket.Entry entry = entries.get(i);
			JTextField[] row = new JTextField[] { new JTextField(entry.getName(), 15), new JTextField(entry.getPhone(), 10), new JTextField(entry.getEmail(), 15) };
			panel.add(new JLabel(entry.show.getTittel() + ", " + entry.category.getTekst()));
			panel.add(row[0]);
			panel.add(row[1]);
			panel.add(row[2]);
			fields.add(row);
		}
		// The same panel is shown again after the warning, so typed values are kept; Cancel in any
		// round returns false without touching the entries.
		while (true) {
			if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), new JScrollPane(panel), "Påmelding", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
				return false;
			}
			boolean complete = true;
			for (int i = 0; i < fields.size(); i++) {
				// Only the name is required; a name made only of spaces counts as empty after
				// trimming.
				complete &= fields.get(i)[0].getText().trim().length() > 0;
			}
			if (complete) {
				break;
			}
			MainFrame.showWarning("Fyll inn navn på alle deltakerne", "Påmelding");
		}
		// The field rows were added in entry order, so index i pairs each row with its entry.
		for (int i = 0; i < entries.size(); i++) {
			ShoppingBasket.Entry entry = entries.get(i);
			entry.setName(fields.get(i)[0].getText().trim());
			entry.setPhone(fields.get(i)[1].getText().trim());
			entry.setEmail(fields.get(i)[2].getText().trim());
		}
		return true;
	}
}
