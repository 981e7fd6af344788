/*
 * Loads the logged-in partner's vehicles and persons into two combo boxes and shows them in an
 * OK/Cancel dialog titled with the activity's name. The caller reads the choice through getVehicle
 * and getDriver once display has returned true. When a fulfillment is passed in, the vehicle box
 * is disabled and only the driver can be picked.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// Asks for the vehicle and driver to put on a transport assignment (only the driver when an existing row lacks one).
public class FullfillDialog {
	private JComboBox cmbVehicle = new JComboBox();
	private JComboBox cmbDriver = new JComboBox();
	private TransportActivity activity;

	public FullfillDialog(TransportActivity activity, TransportFulfillment fulfillment) {
		this.activity = activity;
		try {
			long partnerID = Connection.getInstance().getPartner().getPartnerID();
			for (TransportVehicle vehicle : DataObject.load(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn", partnerID)) {
				cmbVehicle.addItem(vehicle);
			}
			// This String entry is added first, so it is selected by default, and it stands for no
			// driver; getDriver turns it into null.
			cmbDriver.addItem("(ingen)");
			for (Person person : DataObject.load(Person.class, "select * from person where partner_id = ? order by fornavn, etternavn", partnerID)) {
				cmbDriver.addItem(person);
			}
		} catch (DatabaseException e) {
			// If a load fails, the error is shown and the boxes keep whatever was added before the
			// failure.
			GuiUtil.showError(e);
		}
		cmbVehicle.setEnabled(fulfillment == null);
	}

	public boolean display() {
		JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
		panel.add(new JLabel("Kj\u00f8ret\u00f8y"));
		panel.add(cmbVehicle);
		panel.add(new JLabel("Sj\u00e5f\u00f8r"));
		panel.add(cmbDriver);
		// Returns true only on OK, and only if a vehicle is selected while the vehicle box is
		// enabled. An empty vehicle list leaves the selection null, so the result is then false.
		return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), panel, "Legg til bil/sj\u00e5f\u00f8r: " + activity.getNavn(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
			&& (!cmbVehicle.isEnabled() || getVehicle() != null);
	}

	public Person getDriver() {
		Object driver = cmbDriver.getSelectedItem();
		return driver instanceof Person ? (Person) driver : null;
	}

	public TransportVehicle getVehicle() {
		return (TransportVehicle) cmbVehicle.getSelectedItem();
	}
}
