package com.dx.db;

import com.dx.common.Logger;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.net.SshTunnel;
import com.dx.net.SshTunnelService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The one JDBC connection of the program. Every call binds its arguments to a prepared statement.
 */
public class Database {

	private static String url;
	private static String username;
	private static String password;
	private static SshTunnel tunnel;
	private static Connection connection;
	private static long lastUse;

	public static void initialize(String driver, String url, String username, String password) {
		try {
			// The driver is loaded before anything changes, so an unknown driver throws and leaves
			// the old settings in place.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(driver, e);
		}
		synchronized (Database.class) {
			// The old connection is closed, so the next getConnection opens one with the new
			// settings.
			close();
			Database.url = url;
			Database.username = username;
			Database.password = password;
			Database.tunnel = null;
		}
	}

	/**
	 * Opens the SSH tunnel first; the url's port is replaced by the tunnel's local port.
	 */
	public static void initialize(String driver, String url, String username, String password, SshTunnel tunnel) throws ConnectionException {
		initialize(driver, url, username, password);
		// Set after the call above, because that call clears the tunnel.
		Database.tunnel = tunnel;
		SshTunnelService.ensureConnect(tunnel);
	}

	public static synchronized Connection getConnection() throws DatabaseException {
		try {
			// a connection idle for a while may have been dropped (or its tunnel moved): check it then
			if (connection == null || connection.isClosed() || (System.currentTimeMillis() - lastUse > 10000 && !connection.isValid(5))) {
				close();
				if (url == null) {
					throw new DatabaseException("Databasen er ikke initialisert");
				}
				String target = url;
				if (tunnel != null) {
					target = url.replaceFirst("//([^/:]+):\\d+/", "//127.0.0.1:" + SshTunnelService.ensureConnect(tunnel) + "/");
				}
				connection = DriverManager.getConnection(target, username, password);
			}
			// Refreshed on every call, so the check above runs only after more than 10 seconds
			// idle, with a 5 second timeout.
			lastUse = System.currentTimeMillis();
			return connection;
		} catch (SQLException e) {
			throw new DatabaseException(e);
		} catch (ConnectionException e) {
			throw new DatabaseException(e);
		}
	}

	private static void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// already gone
			}
			connection = null;
		}
	}

	private static PreparedStatement prepare(String sql, Object[] args, int keys) throws SQLException, DatabaseException {
		PreparedStatement statement = getConnection().prepareStatement(sql, keys);
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			// A plain java.util.Date becomes a Timestamp so its time of day is kept. java.sql.Date
			// and Time go through as they are, and enums are stored as their toString text.
			if (arg instanceof Date && !(arg instanceof java.sql.Date) && !(arg instanceof java.sql.Time)) {
				arg = new Timestamp(((Date) arg).getTime());
			} else if (arg instanceof Enum) {
				arg = arg.toString();
			}
			// JDBC parameters count from 1.
			statement.setObject(i + 1, arg);
		}
		return statement;
	}

	/**
	 * Runs an insert, update or delete.
	 * @return the generated key of an insert, else the number of rows changed
	 */
	public static long execute(String sql, Object... args) throws DatabaseException {
		Logger.log(Logger.LogType.DEBUG, sql);
		synchronized (Database.class) {
			try (PreparedStatement statement = prepare(sql, args, Statement.RETURN_GENERATED_KEYS)) {
				int count = statement.executeUpdate();
				try (ResultSet keys = statement.getGeneratedKeys()) {
					if (keys.next()) {
						return keys.getLong(1);
					}
				}
				// An insert into a table without a generated key returns the row count instead.
				return count;
			} catch (SQLException e) {
				throw new DatabaseException(e.getMessage() + " [" + sql + "]", e);
			}
		}
	}

	/**
	 * Runs a query; the caller hands the result to release when done.
	 */
	public static ResultSet query(String sql, Object... args) throws DatabaseException {
		Logger.log(Logger.LogType.DEBUG, sql);
		synchronized (Database.class) {
			try {
				// The statement stays open with the result; release closes both.
				return prepare(sql, args, Statement.NO_GENERATED_KEYS).executeQuery();
			} catch (SQLException e) {
				throw new DatabaseException(e.getMessage() + " [" + sql + "]", e);
			}
		}
	}

	public static void release(ResultSet result) {
		if (result != null) {
			try {
				// The statement is fetched before the result is closed, since it cannot be asked
				// for afterwards.
				Statement statement = result.getStatement();
				result.close();
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				// already closed
			}
		}
	}

	/**
	 * The first column of the first row as a whole number: a count(*) or a sum; 0 when empty.
	 */
	public static int count(String sql, Object... args) throws DatabaseException {
		// The cast cuts toward zero, so 2.9 gives 2.
		return (int) sum(sql, args);
	}

	public static double sum(String sql, Object... args) throws DatabaseException {
		ResultSet result = query(sql, args);
		try {
			// A SQL NULL, such as the sum of no rows, reads as 0 through getDouble.
			return result.next() ? result.getDouble(1) : 0;
		} catch (SQLException e) {
			throw new DatabaseException(e);
		} finally {
			release(result);
		}
	}

	/**
	 * The database server's clock.
	 */
	public static Date getDate() throws DatabaseException {
		// now() must be known to the server; the query always gives one row.
		ResultSet result = query("select now()");
		try {
			result.next();
			return new Date(result.getTimestamp(1).getTime());
		} catch (SQLException e) {
			throw new DatabaseException(e);
		} finally {
			release(result);
		}
	}

	public static Date now() throws DatabaseException {
		return getDate();
	}
}
