/*
 * Keeps one shared JSch SSH session and a map from each requested tunnel target to the local port
 * forwarding it. ensureConnect returns a known port or opens a new forwarding, opening the session
 * first if there is none. A daemon thread polls every ten seconds; when the session has dropped,
 * it discards it and re-forwards every registered tunnel on a new session, updating the ports.
 * ensureConnect, reconnect and the polling thread hold the mutex. initialize must set the host and
 * credentials before any forwarding can be made.
 */
package com.dx.net;

import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.ebillett.connection.ConnectionException;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Service for opening ssh tunnels.
 */
public class SshTunnelService {
	/**
	 * Maps each tunnel target to its bound local port, keyed by SshTunnel's equals and hashCode.
	 */
	private static HashMap<SshTunnel, Integer> entries = new HashMap<>();
	private static String sshHost = null;
	private static String username = null;
	private static String password = null;
	/**
	 * Shared by every forwarding; null means none is open, and the next establishConnection opens
	 * one.
	 */
	private static Session session = null;
	private static JSch jsch = new JSch();
	private final static Object mutex = new Object();

	static {
		/*
		 * Kjør en tråd som sjekker hver iteration om vi er koblet til.
		 */
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// The same mutex guards ensureConnect, so no tunnel is looked up while the
					// session is replaced; reconnect re-enters it on this thread, which Java
					// monitors allow.
					synchronized (mutex) {
						if (session != null)
							if (!session.isConnected()) {
								Logger.log(Logger.LogType.INFO, "SSH Connection lost...");
								// Setting session to null makes establishConnection open a fresh
								// session inside reconnect.
								session.disconnect();
								session = null;
								try {
									reconnect();
								} catch (ConnectionException e) {
									ExceptionHandler.handle(e);
								}
							}
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						// ignorer
					}
				}
			}
		}, "ssh-connection-thread");
		// A daemon thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public static void initialize(String host, String username, String password) {
		sshHost = host;
		SshTunnelService.username = username;
		SshTunnelService.password = password;
		try {
			// Re-forwards tunnels already registered; with none registered nothing is opened, and
			// the session waits for the first ensureConnect.
			reconnect();
		} catch (ConnectionException e) {
			ExceptionHandler.handle(e);
		}
	}

	private static void reconnect() throws ConnectionException {
		// New ports are gathered apart and merged after the loop, because adding to entries while
		// iterating its key set would throw ConcurrentModificationException; removal goes through
		// the iterator for the same reason.
		HashMap<SshTunnel, Integer> add = new HashMap<>();
		synchronized (mutex) {
			Set<SshTunnel> tunnels = entries.keySet();
			Iterator<SshTunnel> iterator = tunnels.iterator();
			while (iterator.hasNext()) {
				SshTunnel tunnel = iterator.next();
				int newPort = establishConnection(tunnel.getHost(), tunnel.getPort());
				// Only tunnels given a positive port are moved to their new port.
				if (newPort > 0) {
					Logger.log(Logger.LogType.INFO, String.format("Changed port on tunnel %s:%d from %d to %d", tunnel.getHost(), tunnel.getPort(), entries.get(tunnel), newPort));
					iterator.remove();
					add.put(tunnel, newPort);
				}
			}
			entries.putAll(add);
		}
	}

	public static int ensureConnect(SshTunnel tunnel) throws ConnectionException {
		Integer port;
		synchronized (mutex) {
			port = entries.get(tunnel);
			if (port == null) {
				port = establishConnection(tunnel.getHost(), tunnel.getPort());
				// A non-positive port is returned but not stored, so the next call tries again.
				if (port > 0) {
					Logger.log(Logger.LogType.INFO, "Added SSH tunnel for %s:%d, bound to local port %d", tunnel.getHost(), tunnel.getPort(), port);
					entries.put(tunnel, port);
				}
			}
		}
		Logger.log(Logger.LogType.INFO, String.format("%s is connected to local port %d", tunnel.toString(), port));
		return port;
	}

	public static int establishConnection(String remoteHost, int remotePort) throws ConnectionException {
		return establishConnection(remoteHost, remotePort, 0);
	}

	/**
	 * @param localPort
	 *            the requested local port, 0 for any free port
	 * @return the actual local port of the forwarding
	 * @throws ConnectionException
	 *             if the connection parameters are missing, or the
	 *             connection or the forwarding could not be set up
	 */
	public static int establishConnection(String remoteHost, int remotePort, int localPort) throws ConnectionException {
		if (sshHost == null || username == null || password == null)
			throw new ConnectionException("Missing parameters to connect");
		try {
			if (session == null) {
				session = jsch.getSession(username, sshHost);
				session.setPassword(password);
				session.setConfig("StrictHostKeyChecking", "no");
				session.setConfig("compression_level", "9");
				if (IOUtil.useProxy()) {
					// When IOUtil reports a proxy, the SSH connection itself goes through that
					// HTTP proxy.
					session.setProxy(new ProxyHTTP(IOUtil.getProxyHost(), IOUtil.getProxyPort()));
				}
				session.connect();
				Logger.log(Logger.LogType.INFO, "SSH Connection established");
			}
			// With localPort 0, JSch binds any free local port and returns it; ensureConnect and
			// reconnect store that number.
			return session.setPortForwardingL(localPort, remoteHost, remotePort);
		} catch (JSchException e) {
			throw new ConnectionException("Kunne ikke åpne SSH-tunnel: " + e.getMessage(), e);
		}
	}
}
