/*
 * Sets up the database connection only on the server side. It builds a MySQL JDBC URL from the
 * shared settings and passes it, with the stored credentials, to Database.
 */
package com.dx.net;

import com.dx.common.Settings;
import com.dx.db.Database;

public class EBConnect {

	public static void initialize() {
		if (RemoteObjectRepository.isOnServer()) {
			System.out.println("Initializing database");
			String url = String.format("jdbc:mysql://%s:%d/%s?dontTrackOpenResources=false", Settings.getInstance().getValue("db-host"), Settings.getInstance().getValueAsInteger("db-port", 3306), Settings.getInstance().getValue("db-database"));
			System.out.println(url);
			Database.initialize("com.mysql.jdbc.Driver", url, Settings.getInstance().getValue("db-username"), Settings.getInstance().getValue("db-password"));
		}
	}
}
