package com.dx.net;

/**
 * A remote host and port reached through the SSH tunnel; the key of SshTunnelService's port map.
 */
public class SshTunnel {

	private final String host;
	private final int port;

	/**
	 * The host must not be null, because equals and hashCode call methods on it.
	 */
	public SshTunnel(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SshTunnel)) return false;
		SshTunnel other = (SshTunnel) o;
		return port == other.port && host.equals(other.host);
	}

	@Override
	public int hashCode() {
		return host.hashCode() * 31 + port;
	}

	@Override
	public String toString() {
		// For example, "db" and 5432 give "db:5432".
		return host + ":" + port;
	}
}
