package com.dx.net;

/**
 * Told by ProxyServer when it starts and stops, and of each event it logs.
 */
public interface ProxyServerListener {

	/**
	 * ProxyServerGui enables only Stop here and only Start on proxyStopped.
	 */
	void proxyStarted();

	void proxyStopped();

	void event(String event);
}
