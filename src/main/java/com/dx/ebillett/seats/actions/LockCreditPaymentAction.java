package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.gui.WarningLabel;

import java.awt.event.ActionEvent;

// Locks the till to credit sales (every sale asks for the customer) until turned off again.
public class LockCreditPaymentAction extends GenericAction {

	public LockCreditPaymentAction() {
		super("Lås kredittsalg", "Alle salg blir kredittsalg til låsen slås av");
		setSelected(false);
	}

	public void actionPerformed(ActionEvent e) {
		// The new state is taken from PaymentManager, not the menu check mark. The check mark and
		// warning label then follow it.
		boolean locked = !PaymentManager.getInstance().isCreditLocked();
		PaymentManager.getInstance().setCreditLocked(locked);
		setSelected(locked);
		WarningLabel.getInstance().setWarning(locked ? "Kredittsalg er låst" : null);
	}
}
