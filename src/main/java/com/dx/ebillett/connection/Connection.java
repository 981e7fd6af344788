/*
 * Holds the single application-wide login session. A login posts the credentials to a login
 * service, then uses its JSON reply to set up the remote HTTP proxy, an SSH tunnel and the
 * database. After that it loads the user's partner, profile and settlement condition, and notifies
 * connection listeners in order. If one listener fails, the listeners already connected are
 * disconnected again before the error propagates. disconnect reverses this in a Runnable passed to
 * GuiUtil.runNotSwingSafeLater. setApplicationValues must run before login, because login reads
 * those values.
 */
package com.dx.ebillett.connection;

import com.dx.common.ApplicationValues;
import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.PartnerProfile;
import com.dx.ebillett.models.SettlementCondition;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.User;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.update.PatchException;
import com.dx.ebillett.version.Version;
import com.dx.net.RemoteHttpProxy;
import com.dx.net.SshTunnel;
import com.dx.net.SshTunnelService;
import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connection implements DataObjectContainer {

    /**
     * Parts of a user:password@tcp(host)/schema connection string; host may still carry a :port
     * suffix.
     */
    private class DatabaseLoginInfo {
        String userName;
        String password;
        String host;
        String schema;
    }

	/**
	 * Told on connect and on disconnecting; every access locks the list itself.
	 */
	private ArrayList<ConnectionListener> listeners;
	private AccessToken accessToken;
	private boolean connected;
	private Partner partner;
	/**
	 * Highest authorization level number allowed to log in; a token with a larger number is
	 * refused. It starts at 9.
	 */
	private int loginAuthorizationLevel;
	private PartnerProfile profile;
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static Connection instance = null;
	/**
	 * Told after a disconnect has cleared the state; this list is used without locking.
	 */
	private ArrayList<DisconnectedListener> disconnectListeners =
		new ArrayList<DisconnectedListener>();

	/**
	 * True only while login is running; together with connected it makes a repeated or concurrent
	 * login return null.
	 */
	private boolean connecting = false;
	private ApplicationValues applicationValues;
	private SettlementCondition settlementCondition;

	private Connection() {
		listeners = new ArrayList<ConnectionListener>();
		connected = false;
		loginAuthorizationLevel = 9;
	}

	public static Connection getInstance() {
		if (instance == null) {
			instance = new Connection();
		}
		return instance;
	}

	public ApplicationValues getApplicationValues() {
		return applicationValues;
	}

	/**
	 * Also registers the values as the global ApplicationValues instance, which the login log
	 * inserts read, then logs a start line with the version and date.
	 */
	public void setApplicationValues(ApplicationValues applicationValues) {
		this.applicationValues = applicationValues;
		applicationValues.setInstance(applicationValues);
		Logger.log(Logger.LogType.INFO, String.format("Starter %s (%s, %s)", applicationValues.getApplicationName(), Version.getInstance().getVersionString(), Version.getInstance().getFormattedDate()));
	}

	public void setLoginAuthorizationLevel(int newLevel) {
		this.loginAuthorizationLevel = newLevel;
	}

	public void addConnectionListener(ConnectionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public Partner getPartner() {
		return partner;
	}

	public SettlementCondition getSettlementCondition() {
		return settlementCondition;
	}

	public AccessToken login(String username, String password) throws ConnectionException {
		final long start = System.currentTimeMillis(); 
		// The check and the set share one lock on this object, so two threads cannot both start a
		// login.
		synchronized (this) {
			if (connected || connecting) {
				return null;
			}
			connecting = true;
		}
		try {
			User user = null;

			String proxyStr = Settings.getInstance().getValue("proxy");
			IOUtil.configureProxy(proxyStr);

			LoadingPage.getInstance().showLoading("Kobler til");
			accessToken = new AccessToken();

			user = tryLoginEbillett(username, password);

			accessToken.load(user);
			// Example: with the default limit 9, a token of level 10 is refused. Any login is also
			// refused when the application values do not allow logging in.
			if (accessToken.getAuthorizationLevel() > loginAuthorizationLevel || !applicationValues.canLogin()) {
				throw new ConnectionException(username + " har ikke rettigheter til å logge inn");
			}

			LoadingPage.getInstance().setText("Henter partnere");
			// The user's partner row is required; the profile below reads the same ixpartner row
			// as a PartnerProfile.
			List<Partner> partners = DataObject.load(Partner.class, this, "select * from ixpartner where partner_id = ?", Long.valueOf(user.getPartnerID()));
			if (partners.isEmpty()) {
				throw new ConnectionException("Kunne ikke finne partner for bruker " + username);
			}
			partner = partners.get(0);
			profile = DataObject.load(PartnerProfile.class, "select * from ixpartner where partner_id = ?", Long.valueOf(partner.getPartnerID())).get(0);
			List<SettlementCondition> settlementConditions =
				DataObject.load(SettlementCondition.class, "SELECT * FROM settlement_condition WHERE partner_id = ? AND type = 'culture' AND valid_from < NOW() ORDER BY id DESC LIMIT 1", Long.valueOf(partner.getPartnerID()));
			// When the partner has no current culture settlement condition, one constructed with 3
			// is used instead.
			if (settlementConditions == null || settlementConditions.size() == 0) {
				settlementCondition = new SettlementCondition(3);
			} else {
				settlementCondition = settlementConditions.get(0);
			}
			// Set before the listeners run, so code they call already sees an open connection; if
			// a listener fails, a catch below sets it back to false.
			connected = true;
            Database.execute("insert into user_login_log (p_id, user_id, username, ip_adress, dato, tid, status, applikasjon_beskrivelse) values (?, ?, ?, ?, date(now()), time(now()), 'ok', ?)", 
                Long.valueOf(partner.getPartnerID()), Long.valueOf(user.getBrukerID()), username, "", ApplicationValues.getInstance().getApplicationName());
			fireConnected();
			PrinterManager.initialize();
		} catch (SQLException e) {
			connected = false;
			try {
				Util.ping("vendor.example");
				throw new ConnectionException("Kunne ikke koble til: Sjekk nettverkstilkobling og at det er åpnet for databasetilkobling ut.", e);
			} catch (IOException e1) {
				throw new ConnectionException("Kunne ikke koble til: Sjekk at netttilkoblingen er OK", e);
			}
		} catch (PatchException e) {
			connected = false;
			throw new ConnectionException("Kunne ikke laste ned oppdatering: " + e.getMessage(), e);
        } catch (ConnectionException e) {
            e.printStackTrace();
			connected = false;
			throw e;
		} catch (Exception e) {
            e.printStackTrace();
			connected = false;
			throw new ConnectionException(e.getMessage(), e);
		} finally {
			LoadingPage.getInstance().dispose();
			connecting = false;
		}
	    // Reached only on success, since every catch block throws.
	    System.out.println(String.format("Spent %dms login in", System.currentTimeMillis()-start));
		return accessToken;
	}

    /**
     * Example: "app:pw@tcp(db:3307)/shop" gives user app, password pw, host db:3307 and schema
     * shop. A string that does not yield four groups gives null.
     */
    private DatabaseLoginInfo parseConnectionString(String connectionString) {
        String[] matches = Util.extract(connectionString, "(.*):(.*)@tcp\\((.*)\\)/(.*)");
        if (matches.length == 4) {
            DatabaseLoginInfo databaseLoginInfo = new DatabaseLoginInfo();
            databaseLoginInfo.userName = matches[0];
            databaseLoginInfo.password = matches[1];
            databaseLoginInfo.host = matches[2];
            databaseLoginInfo.schema = matches[3];
            return databaseLoginInfo;
        }
        return null;
    }

    /**
     * Reads tunnel, database, server and user entries from the JSON reply. Missing server entries
     * fall back to the defaults given here, while a connection string that does not parse ends the
     * attempt with ConnectionException.
     */
    private User tryLoginEbillett(String username, String password) throws DatabaseException, IOException, ConnectionException {
        URL loginHost = new URL(Settings.getInstance().getValue("loginHost", "https://admgw.tickets.example") + "/login");
        HashMap<String, String> credentials = new HashMap<String, String>();
        credentials.put("username", username);
        credentials.put("password", password);
        URLConnection connection = IOUtil.doPost(loginHost, credentials);
        String result = new String(IOUtil.readFully(connection.getInputStream()));

        JSONParser jsonParser = JsonParserFactory.getInstance().newJsonParser();
        Map json = jsonParser.parseJson(result);

        String sshHost = (String) Util.getByPath(json, "tunnel.host", null);
        String sshUser = (String) Util.getByPath(json, "tunnel.username", null);
        String sshPassword = (String) Util.getByPath(json, "tunnel.password", null);

        String dbConnectionString = (String) Util.getByPath(json, "database.connection_string", null);

        String baristaEndpoint = (String) Util.getByPath(json, "server.base_url", "http://legacy-barista.vendor.example");
        String baristaProxyHost = (String) Util.getByPath(json, "server.proxy.host", null);
        int baristaProxyPort = (int) Util.getByPath(json, "server.proxy.port", 0);
        String baristaUser = (String) Util.getByPath(json, "server.auth.username", "");
        String baristaPassword = (String) Util.getByPath(json, "server.auth.password", "");

        RemoteHttpProxy.initialize(baristaEndpoint, baristaProxyHost, baristaProxyPort, baristaUser, baristaPassword);

        DatabaseLoginInfo databaseLoginInfo = parseConnectionString(dbConnectionString);
        if (databaseLoginInfo == null) {
            throw new ConnectionException("Unable to obtain connection info");
        }
        int userId = (int) Util.getByPath(json, "user.id", 0);

		// The tunnel service is set up before the database, whose connection is built with an
		// SshTunnel to the real database host.
		SshTunnelService.initialize(sshHost, sshUser, sshPassword);
        // Kept when the host has no :port part or the part is not a number. For example, "db:3307"
        // gives 3307, while "db" or "db:x" gives 3306.
        int databasePort = 3306;
        String[] databaseHostParts = Util.split(databaseLoginInfo.host, ":");
        if (databaseHostParts.length > 1) {
            try {
                databasePort = Integer.valueOf(databaseHostParts[1]);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
		// The JDBC URL names localhost with port 0; the real host and port are passed only to the
		// SshTunnel.
		String url = String.format("jdbc:mysql://localhost:0/%s?dontTrackOpenResources=false", databaseLoginInfo.schema);
		Database.initialize("com.mysql.jdbc.Driver", url, databaseLoginInfo.userName, databaseLoginInfo.password, new SshTunnel(databaseHostParts[0], databasePort));
        // Looks up the user id from the reply among active users, where a null inaktiv also counts
        // as active.
        List users = DataObject.load(User.class,
                "select * from ixusers where user_id = ? and (inaktiv is null or not inaktiv)", userId);

        if (users != null && users.size() > 0) {
            return (User) users.get(0);
        }

        // A missing or inactive user is logged as a failed attempt, with the public address,
        // before the error is thrown.
        Database.execute("insert into user_login_log (username, ip_adress, dato, tid, status, applikasjon_beskrivelse) values (?, ?, date(now()), time(now()), 'failed', ?)",
                username, IOUtil.getPublicAddress(), ApplicationValues.getInstance().getApplicationName());
        throw new ConnectionException("Ugyldig bruker eller passord");
    }

    public PartnerProfile getProfile() {
		return profile;
	}

	public void disconnect(String message) {
		MainFrame.showError(message, "Disconnecting");
		disconnect(false);
	}

	/**
	 * When connected, listeners are told first. Setup and the watcher registrations for the token
	 * and for this object are then released. Only after that are the flags cleared and the
	 * disconnect listeners told. When not connected, the only thing that can happen is a requested
	 * exit.
	 */
	public void disconnect(final boolean exit) {
		if (connected) {
			GuiUtil.runNotSwingSafeLater(new Runnable() {
				@Override
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Logger ut...");
						fireDisconnecting();
						Setup.disconnect();
						DatabaseWatcher.getInstance().release(accessToken);
						DatabaseWatcher.getInstance().release(Connection.this);
						connected = false;
						accessToken = null;
						fireDisconnected();
						if (exit) {
							System.exit(0);
						}
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			});
		} else if (exit) {
			System.exit(0);
		}
	}

	private void fireDisconnecting() {
		synchronized (listeners) {
			// Works on a copy of the list, so a listener may remove itself; a failing listener is
			// reported and the rest still run.
			ArrayList<ConnectionListener> copy = new ArrayList<ConnectionListener>(listeners);
			for (int i=0; i<copy.size(); i++) {
				try {
					copy.get(i).disconnect();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Listeners connect in the order they were registered, each one's description shown on the
	 * loading page and its time logged. On the first failure, those already connected are
	 * disconnected again in the same order, and the original exception is rethrown, which makes
	 * login fail.
	 */
	private void fireConnected() throws Exception {
		ArrayList<ConnectionListener> connectedListeners = new ArrayList<ConnectionListener>();
		try {
			synchronized (listeners) {
				for (int i=0; i<listeners.size(); i++) {
					ConnectionListener connectionListener = listeners.get(i);
					String description = connectionListener.getDescription();
					if (description != null) {
						LoadingPage.getInstance().setText(description);
					}
					long start = System.currentTimeMillis();
					connectionListener.connect();
					Logger.log(Logger.LogType.DEBUG, "%s brukte %dms", connectionListener.getClass().getName(), System.currentTimeMillis()-start);
					connectedListeners.add(connectionListener);
				}
			}
		} catch (Exception e) {
			for (int i=0; i<connectedListeners.size(); i++) {
				ConnectionListener listener = connectedListeners.get(i);
				try {
					listener.disconnect();
				} catch (Exception e1) {
					ExceptionHandler.handle(e1);
				}
			}
			throw e;
		}
	}

	private void fireDisconnected() {
		// An exception from one listener stops the loop and skips the listeners after it.
		for (int i=0; i<disconnectListeners.size(); i++) {
			disconnectListeners.get(i).disconnected();
		}
	}

	/**
	 * A lower number means more rights. Access needs a connection and an object level at least the
	 * token's: a token of level 3 may use objects of level 3 or 5, but not 2.
	 */
	public static boolean isAuthorized(SecureObject secureObject) {
		return getInstance().isConnected()
			&& secureObject.getAuthorizationLevel() >= instance.accessToken.getAuthorizationLevel();
	}

	public boolean isConnecting() {
        return connecting;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * These container callbacks are empty, so objects loaded with this container, such as the
	 * partner, trigger nothing here.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void objectsRemoved(List list) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void objectsAdded(List list) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void objectsChanged(List list) {
	}

	public void addDisconnectListener(DisconnectedListener listener) {
		disconnectListeners.add(listener);
	}

	public void removeDisconnectListener(DisconnectedListener listener) {
		disconnectListeners.remove(listener);
	}
}
