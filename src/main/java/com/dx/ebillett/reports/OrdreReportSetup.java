/*
 * Fills a combo box from the shared order cache and adds a per-show check box, showing both in one
 * OK/Cancel dialog. The getters read the widgets' state after the dialog closes.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

// Asks which order the order report is for, and whether to split it per show.
public class OrdreReportSetup {
	/**
	 * The cache is read once, when the object is created, so later orders do not appear in this
	 * instance.
	 */
	private JComboBox cmbOrdre = new JComboBox(OrdreCache.getInstance().getOrdrer().toArray());
	private JCheckBox chkPerForestilling = new JCheckBox("Vis per forestilling");

	public boolean display() {
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.add(cmbOrdre, BorderLayout.CENTER);
		panel.add(chkPerForestilling, BorderLayout.SOUTH);
		// The selection is checked only after OK, so the result is false both on cancel and when
		// the order list is empty.
		return DateSelector.ask(panel, "Velg ordre") && cmbOrdre.getSelectedItem() != null;
	}

	public Ordre getOrdre() {
		return (Ordre) cmbOrdre.getSelectedItem();
	}

	public boolean visPerForestilling() {
		return chkPerForestilling.isSelected();
	}
}
