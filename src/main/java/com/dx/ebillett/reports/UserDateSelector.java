/*
 * Loads the partner's active users, those whose inaktiv is null or false, ordered by username. It
 * shows them beside a date spinner in one OK/Cancel dialog and keeps the chosen day at midnight
 * and the chosen user.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;

import java.awt.GridLayout;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

// Asks for a date and one of the partner's users; both null when cancelled.
public class UserDateSelector {
	private Date date;
	private User user;

	public void display() {
		// Cleared first so that a cancel or a database error leaves both getters at null, not at
		// the previous choice.
		date = null;
		user = null;
		try {
			List<User> users = DataObject.load(User.class, "select * from ixusers where p_id = ? and (inaktiv is null or not inaktiv) order by username", Connection.getInstance().getPartner().getPartnerID());
			JComboBox cmbUsers = new JComboBox(users.toArray());
			JSpinner spnDate = DateSelector.spinner(new Date(), "dd.MM.yyyy");
			JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
			panel.add(new JLabel("Bruker"));
			panel.add(cmbUsers);
			panel.add(new JLabel("Dato"));
			panel.add(spnDate);
			if (DateSelector.ask(panel, "Velg bruker og dato")) {
				date = DateSelector.day(spnDate);
				// With no users the combo box has no selection, so user stays null while date is
				// set.
				user = (User) cmbUsers.getSelectedItem();
			}
		} catch (DatabaseException e) {
			// When loading fails, an error is shown and no dialog appears.
			GuiUtil.showError(e);
		}
	}

	public Date getDate() {
		return date;
	}

	public User getUser() {
		return user;
	}
}
