package com.dx.server.tests;

import static org.junit.Assert.assertTrue;

import com.dx.net.ProxyServer;
import com.dx.net.ProxyServerListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.mortbay.jetty.Server;

// The proxy tool: ProxyServer sends a browser's request, first header and all, on to the eBillett server
// (test.host.example, 127.0.0.1 through stubs/hosts) and hands the answer back.
public class ProxyServerTest {

	static {
		System.setProperty("jdk.net.hosts.file", "stubs/hosts");
	}

	@Test
	public void requestThroughTheProxyReachesTheServer() throws Exception {
		Server jetty = ServerTests.startJetty();
		final CountDownLatch started = new CountDownLatch(1);
		final StringBuilder events = new StringBuilder();
		ProxyServer proxy = new ProxyServer();
		proxy.setPort(ServerTests.freePort());
		proxy.addListener(new ProxyServerListener() {
			public void proxyStarted() {
				started.countDown();
			}

			public void proxyStopped() {
			}

			public void event(String event) {
				events.append(event).append('\n');
			}
		});
		try {
			proxy.startProxy();
			assertTrue(started.await(10, TimeUnit.SECONDS));
			Socket socket = new Socket("127.0.0.1", proxy.getPort());
			OutputStream out = socket.getOutputStream();
			String target = ServerTests.url(jetty).substring("http://".length());
			out.write(String.format("GET http://%s/whoami/ HTTP/1.1\r\nHost: %s\r\nConnection: close\r\n\r\n", target, target).getBytes("UTF-8"));
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int read; (read = in.read(buf)) > 0;) {
				answer.write(buf, 0, read);
			}
			socket.close();
			String text = answer.toString("UTF-8");
			assertTrue(text, text.startsWith("HTTP/1.1 200") && text.trim().endsWith("127.0.0.1"));
			assertTrue(events.toString(), events.indexOf("GET /whoami/ HTTP/1.1") > 0);
		} finally {
			proxy.stopProxy();
			jetty.stop();
		}
	}
}
