/*
 * Keeps one shared Setup whose values map holds name-to-value pairs. initialize creates it once
 * and registers a connection listener. Its connect reads every setup row of the current partner
 * through DataObject.load, each row being a Setup carrying one name and value, and then swaps in
 * the new map. disconnect empties the map, and getValue falls back to the caller's default for
 * absent names.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

// The logged-in partner's setup values (table setup: name/value pairs), loaded at login and dropped at logout.
public class Setup extends DataObject {

	private static Setup instance;
	private HashMap<String, String> values = new HashMap<String, String>();
	/**
	 * name and value are only used on the per-row objects from the query; on the shared instance
	 * they stay null.
	 */
	private String name;
	private String value;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		name = result.getString("navn");
		value = result.getString("verdi");
	}

	public static synchronized void initialize() {
		if (instance != null) {
			return;
		}
		instance = new Setup();
		Connection.getInstance().addConnectionListener(new ConnectionListener() {
			public void connect() throws Exception {
				List<Setup> rows = DataObject.load(Setup.class, "select * from setup where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
				HashMap<String, String> map = new HashMap<String, String>();
				// If two rows share a name, the later row's value wins.
				for (int i = 0; i < rows.size(); i++) {
					map.put(rows.get(i).name, rows.get(i).value);
				}
				// The map is filled first and assigned in one step, so getValue never reads a map
				// that is still being built.
				instance.values = map;
			}

			public void disconnect() {
			}

			public String getDescription() {
				return "Henter oppsett";
			}
		});
	}

	public static Setup getInstance() {
		// The first call creates the instance and registers the listener; later calls return early
		// from initialize.
		initialize();
		return instance;
	}

	public static void disconnect() {
		if (instance != null) {
			// The instance and its listener stay; only the values are emptied, so getValue returns
			// defaults until the next connect.
			instance.values = new HashMap<String, String>();
		}
	}

	public String getValue(String name, String defaultValue) {
		String v = values.get(name);
		return v == null ? defaultValue : v;
	}
}
