/*
 * Holds the partner's register list and the register this machine books on. The singleton
 * registers itself as a connection listener when created, so connect loads the list and matches
 * the stored "kasse" number after each connection, and disconnect clears both. setCashRegister
 * writes the choice back to the setting.
 */
package com.dx.ebillett;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.CashRegister;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the partner's cash registers and which one this machine is (the "kasse" setting).
 * Sales and refunds are booked on that register's number.
 */
public class CashRegisterManager implements ConnectionListener {

	private static CashRegisterManager instance;

	private List<CashRegister> cashRegisters = new ArrayList<CashRegister>();
	private CashRegister cashRegister;

	private CashRegisterManager() {
		Connection.getInstance().addConnectionListener(this);
	}

	public static synchronized CashRegisterManager getInstance() {
		if (instance == null) {
			instance = new CashRegisterManager();
		}
		return instance;
	}

	public void connect() throws Exception {
		// The rows come in register-number order, and the loop below keeps overwriting on each
		// match, so if two rows share the stored number the later one wins.
		cashRegisters = DataObject.load(CashRegister.class, "select * from kasse where partner_id = ? order by kasse_nr",
				Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		// The default is 0 when no register was stored; if no row matches, cashRegister stays
		// null.
		int number = Settings.getInstance().getValueAsInteger("kasse", 0);
		cashRegister = null;
		for (int i = 0; i < cashRegisters.size(); i++) {
			if (cashRegisters.get(i).getNumber() == number) {
				cashRegister = cashRegisters.get(i);
			}
		}
	}

	public void disconnect() {
		cashRegisters = new ArrayList<CashRegister>();
		cashRegister = null;
	}

	public String getDescription() {
		return "Henter kasser";
	}

	public List<CashRegister> getCashRegisters() {
		return cashRegisters;
	}

	public CashRegister getCashRegister() {
		return cashRegister;
	}

	public void setCashRegister(CashRegister cashRegister) {
		this.cashRegister = cashRegister;
		// The register must not be null, since its number is read to update the setting.
		Settings.getInstance().setValue("kasse", (int) cashRegister.getNumber());
	}

	public long getCashRegisterNumber() {
		// Without a matched register the stored setting still supplies the number; for example,
		// setting 3 with no row 3 returns 3.
		return cashRegister != null ? cashRegister.getNumber() : Settings.getInstance().getValueAsInteger("kasse", 0);
	}
}
