package com.dx.common;

import java.net.InetSocketAddress;

/**
 * An HTTP proxy (host and port) that connections are opened through.
 */
public class EbillettProxy {

	private final String host;
	private final int port;

	public EbillettProxy(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public InetSocketAddress getProxyAddress() {
		// The InetSocketAddress constructor resolves the host name again on each call.
		return new InetSocketAddress(host, port);
	}
}
