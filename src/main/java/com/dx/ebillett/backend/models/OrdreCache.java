/*
 * Keeps the logged-in partner's orders in a lazily created singleton. On creation it registers
 * with Connection, so login fills the list and logout empties it.
 */
package com.dx.ebillett.backend.models;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

// The logged-in partner's orders, loaded at login.
public class OrdreCache implements ConnectionListener {

	private static OrdreCache instance;
	private List<Ordre> ordrer = new ArrayList<Ordre>();

	private OrdreCache() {
		Connection.getInstance().addConnectionListener(this);
	}

	public static synchronized OrdreCache getInstance() {
		if (instance == null) {
			instance = new OrdreCache();
		}
		return instance;
	}

	public void connect() throws Exception {
		// Needs the partner to be set on Connection already, and lists the highest ids first; the
		// field is replaced with a new list, so a list handed out earlier stays as it was.
		ordrer = DataObject.load(Ordre.class, "select * from ordre where partner_id = ? order by id desc", Connection.getInstance().getPartner().getPartnerID());
	}

	public void disconnect() {
		// Assigns a new empty list instead of clearing, so lists handed out earlier keep their
		// orders.
		ordrer = new ArrayList<Ordre>();
	}

	public String getDescription() {
		return "Henter ordrer";
	}

	public List<Ordre> getOrdrer() {
		return ordrer;
	}
}
