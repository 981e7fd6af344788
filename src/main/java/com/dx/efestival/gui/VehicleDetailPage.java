/*
 * A detail tab that edits the name, registration and description of one vehicle. setObject fills
 * the fields, with null clearing them, and store copies all three back into the target unchanged.
 * getDescription names the vehicle shown, or returns an empty string when none is shown.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.efestival.model.TransportVehicle;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Tab "Kjøretøy": name, registration and description of the selected vehicle.
public class VehicleDetailPage extends DetailPage {
	private JTextField txtNavn = new JTextField(30);
	private JTextField txtRegistrering = new JTextField(10);
	private JTextField txtBeskrivelse = new JTextField(40);
	private TransportVehicle vehicle;

	public VehicleDetailPage() {
		setName("Kj\u00f8ret\u00f8y");
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtNavn);
		fields.add(new JLabel("Registrering"));
		fields.add(txtRegistrering);
		fields.add(new JLabel("Beskrivelse"));
		fields.add(txtBeskrivelse);
		add(fields);
	}

	/**
	 * A null object clears all three fields.
	 */
	public void setObject(DataObject object) {
		vehicle = (TransportVehicle) object;
		txtNavn.setText(vehicle == null ? "" : vehicle.getNavn());
		txtRegistrering.setText(vehicle == null ? "" : vehicle.getRegistration());
		txtBeskrivelse.setText(vehicle == null ? "" : vehicle.getDescription());
	}

	/**
	 * Copies the text as typed, without trimming or checks, so an empty field is stored as an
	 * empty string.
	 */
	public void store(DataObject object) {
		TransportVehicle target = (TransportVehicle) object;
		target.setNavn(txtNavn.getText());
		target.setRegistration(txtRegistrering.getText());
		target.setDescription(txtBeskrivelse.getText());
	}

	/**
	 * The result is empty while no vehicle is shown.
	 */
	public String getDescription() {
		return vehicle == null ? "" : "kj\u00f8ret\u00f8y '" + vehicle.getNavn() + "'";
	}
}
