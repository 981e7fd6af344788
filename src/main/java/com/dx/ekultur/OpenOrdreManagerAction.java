package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;

// Vedlikehold > Ordrebehandling: picks the order (project) the eFestival windows work on.
public class OpenOrdreManagerAction extends GenericAction {

	public OpenOrdreManagerAction() {
		super("Ordrebehandling", "Velg ordre \u00e5 arbeide med");
	}

	public void actionPerformed(ActionEvent e) {
		// The choice itself is made by the shared ProjectSelectionManager instance, not by this
		// action.
		ProjectSelectionManager.getInstance().selectProject();
	}
}
