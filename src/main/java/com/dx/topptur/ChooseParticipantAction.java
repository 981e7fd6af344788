package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Person;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

// Starts "Overfør billett": asks whose registration on the picked show is to be moved, then runs SwitchRegistrationAction.
public class ChooseParticipantAction extends GenericAction {

	public ChooseParticipantAction() {
		super("Overf\u00f8r billett...", "Overf\u00f8r p\u00e5melding til en annen deltaker");
	}

	public void actionPerformed(ActionEvent e) {
		Show show = TopTourShowManager.getInstance().getShow();
		// Without a picked show there is nobody to list.
		if (show == null) {
			GuiUtil.showError("Velg en forestilling f\u00f8rst (Vis > Kalender)", "Ingen forestilling");
			return;
		}
		try {
			// Everyone holding a ticket to the show, sorted by first name and then last name.
			List<Person> persons = DataObject.load(Person.class, "select person.* from person, ixshow_tickets where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ? order by fornavn, etternavn", show.getShowID());
			Object person = JOptionPane.showInputDialog(GuiUtil.getMainFrame(), "Hvem skal billetten overf\u00f8res fra?", "Velg deltaker", JOptionPane.PLAIN_MESSAGE, null, persons.toArray(), null);
			// Null when the dialog is cancelled, and then nothing is moved.
			if (person != null) {
				SwitchRegistrationAction action = loadAction(SwitchRegistrationAction.class);
				action.setPerson((Person) person);
				// The same event is passed on to the switch action.
				action.actionPerformed(e);
			}
		} catch (Exception ex) {
			GuiUtil.showError(ex);
		}
	}
}
