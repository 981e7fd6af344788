package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.TicketVar;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * What SoldTicketsDialog does with the tickets the user picked (let in, print, ...);
 * the dialog's button carries the action's name and calls doIt.
 */
public abstract class SoldTicketAction extends GenericAction {

	protected SoldTicketAction(String name) {
		super(name);
	}

	/**
	 * Gets the tickets selected in the dialog. Any exception is shown to the user as an error.
	 */
	public abstract void doIt(List<TicketVar> tickets) throws Exception;

	// the action runs from SoldTicketsDialog, through doIt
	public void actionPerformed(ActionEvent e) {
	}
}
