/*
 * A detail tab that edits the name, start time, end time and description of one transport
 * activity. setObject copies an activity into the text fields and store writes the fields back
 * into a target. Times go through a single pattern both ways. The objectChanged and objectDeleted
 * callbacks refresh or clear the tab only when they concern the activity being shown.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.efestival.model.TransportActivity;

import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Tab "Oppdrag": name, time and description of the selected transport assignment.
public class TransportDetailPane extends DetailPage {
	/**
	 * The same pattern formats times into the fields and parses them back in store, so the text a
	 * user sees can be saved unchanged.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private JTextField txtNavn = new JTextField(30);
	private JTextField txtFra = new JTextField(16);
	private JTextField txtTil = new JTextField(16);
	private JTextField txtBeskrivelse = new JTextField(40);
	private TransportActivity activity;

	public TransportDetailPane() {
		setName("Oppdrag");
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtNavn);
		fields.add(new JLabel("Fra (dd.mm.\u00e5\u00e5\u00e5\u00e5 tt:mm)"));
		fields.add(txtFra);
		fields.add(new JLabel("Til (dd.mm.\u00e5\u00e5\u00e5\u00e5 tt:mm)"));
		fields.add(txtTil);
		fields.add(new JLabel("Beskrivelse"));
		fields.add(txtBeskrivelse);
		add(fields);
	}

	/**
	 * Null clears every field. A missing start or end time also shows as an empty field.
	 */
	public void setObject(DataObject object) {
		activity = (TransportActivity) object;
		txtNavn.setText(activity == null ? "" : activity.getNavn());
		txtFra.setText(activity == null || activity.getTidFra() == null ? "" : format.format(activity.getTidFra()));
		txtTil.setText(activity == null || activity.getTidTil() == null ? "" : format.format(activity.getTidTil()));
		txtBeskrivelse.setText(activity == null ? "" : activity.getDescription());
	}

	/**
	 * The name and description are set before any parsing. If Fra fails to parse, Til is never
	 * tried and the error dialog is shown. An empty time field counts as a parse failure.
	 */
	public void store(DataObject object) {
		TransportActivity target = (TransportActivity) object;
		target.setNavn(txtNavn.getText());
		target.setDescription(txtBeskrivelse.getText());
		try {
			target.setTidFra(format.parse(txtFra.getText()));
			target.setTidTil(format.parse(txtTil.getText()));
		} catch (ParseException e) {
			GuiUtil.showError("Ugyldig tidspunkt: " + e.getMessage(), "Feil");
		}
	}

	/**
	 * Returns an empty string when no activity is shown.
	 */
	public String getDescription() {
		return activity == null ? "" : "transportoppdrag '" + activity.getNavn() + "'";
	}

	public void objectChanged(TransportActivity changed) {
		// Called with a non-null argument; calling equals on it keeps a null current activity from
		// failing.
		if (changed.equals(activity)) {
			setObject(changed);
		}
	}

	public void objectDeleted(TransportActivity deleted) {
		// Clears the tab when the activity it shows is deleted.
		if (deleted.equals(activity)) {
			setObject(null);
		}
	}

	public void doRequestFocus() {
		txtNavn.requestFocusInWindow();
	}
}
