/*
 * Menu action for one cash register, labelled with its name. Choosing it hands that register to
 * CashRegisterManager and tells the user that sales are now recorded on it.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.CashRegister;

import java.awt.event.ActionEvent;

// Makes this machine sell from the given cash register.
public class CashRegisterAction extends GenericAction {

	private final CashRegister cashRegister;

	public CashRegisterAction(CashRegister cashRegister) {
		super(cashRegister.getName(), "Bruk kasse " + cashRegister.getNumber());
		this.cashRegister = cashRegister;
	}

	public void actionPerformed(ActionEvent e) {
		CashRegisterManager.getInstance().setCashRegister(cashRegister);
		MainFrame.showInfo("Salg blir nå registrert på " + cashRegister.getName(), "Kasse");
	}
}
