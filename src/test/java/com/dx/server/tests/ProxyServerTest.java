/*
 * Starts a ProxyServer on a free port and sends raw HTTP to it through a plain socket, checking
 * what comes back end to end. One test goes through the embedded Jetty from ServerTests and checks
 * the proxy's event log. The other uses a one-shot socket server that receives the body late and
 * sends its own body late, so the proxy has to keep relaying after the headers. startProxy blocks
 * until the proxy reports that it has started, and readAll reads until the far end closes.
 */
package com.dx.server.tests;

import static org.junit.Assert.assertTrue;

import com.dx.net.ProxyServer;
import com.dx.net.ProxyServerListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.mortbay.jetty.Server;

// The proxy tool: ProxyServer sends a browser's request, first header and all, on to the eBillett server
// (test.host.example, 127.0.0.1 through stubs/hosts) and hands the answer back.
public class ProxyServerTest {

	static {
		// The JDK resolves host names from this file instead of the system resolver; setting it in
		// a static block puts it in place before the first lookup.
		System.setProperty("jdk.net.hosts.file", "stubs/hosts");
	}

	@Test
	public void requestThroughTheProxyReachesTheServer() throws Exception {
		Server jetty = ServerTests.startJetty();
		StringBuilder events = new StringBuilder();
		ProxyServer proxy = startProxy(events);
		try {
			Socket socket = new Socket("127.0.0.1", proxy.getPort());
			OutputStream out = socket.getOutputStream();
			String target = ServerTests.url(jetty).substring("http://".length());
			// Connection: close makes the server end the exchange, so readAll sees end of stream
			// right after the answer.
			out.write(String.format("GET http://%s/whoami/ HTTP/1.1\r\nHost: %s\r\nConnection: close\r\n\r\n", target, target).getBytes("UTF-8"));
			out.flush();
			String text = readAll(socket);
			assertTrue(text, text.startsWith("HTTP/1.1 200") && text.trim().endsWith("127.0.0.1"));
			// The proxy logs the request line with the path only, and the check requires it
			// somewhere after the very start of the log.
			assertTrue(events.toString(), events.indexOf("GET /whoami/ HTTP/1.1") > 0);
		} finally {
			proxy.stopProxy();
			jetty.stop();
		}
	}

	// A posted form and the server's answer that come some time after their headers are passed on whole
	@Test
	public void lateBodyAndAnswerArePassedOn() throws Exception {
		// Port 0 and loopback only: the system picks a free port, which the request line then
		// names.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket socket = server.accept();
					InputStream in = socket.getInputStream();
					byte[] request = new byte[4096];
					int length = 0;
					// Keeps reading until the form body has arrived, which shows that the proxy
					// forwarded bytes written after the headers.
					while (!new String(request, 0, length, "UTF-8").endsWith("navn=Nina")) {
						length += in.read(request, length, request.length - length);
					}
					OutputStream out = socket.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n".getBytes("UTF-8"));
					out.flush();
					// The body is held back so the proxy has to relay it separately from the
					// headers it already passed on.
					Thread.sleep(300);
					out.write("Hei, Nina!".getBytes("UTF-8"));
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		ProxyServer proxy = startProxy(new StringBuilder());
		try {
			Socket socket = new Socket("127.0.0.1", proxy.getPort());
			// A ten-second read timeout makes a stalled proxy fail the test instead of hanging it.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			// Content-Length 9 is the length of "navn=Nina", which is written 300 ms after these
			// headers.
			out.write(String.format("POST http://127.0.0.1:%d/skjema HTTP/1.1\r\nContent-Length: 9\r\n\r\n", server.getLocalPort()).getBytes("UTF-8"));
			out.flush();
			Thread.sleep(300);
			out.write("navn=Nina".getBytes("UTF-8"));
			out.flush();
			String text = readAll(socket);
			// The blank line right before the body shows that the headers and the late body
			// arrived in order with nothing lost.
			assertTrue(text, text.endsWith("\n\nHei, Nina!"));
		} finally {
			proxy.stopProxy();
			server.close();
		}
	}

	// A started proxy on a free port whose log lines go to events
	private static ProxyServer startProxy(final StringBuilder events) throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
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
		proxy.startProxy();
		// Fails the test if the listener hears of the start within ten seconds at no point.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		return proxy;
	}

	// All the socket answers until it closes
	private static String readAll(Socket socket) throws IOException {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// read blocks until there is data or end of stream, so the loop ends once the peer closes,
		// or by exception if a socket timeout expires.
		for (int read; (read = socket.getInputStream().read(buf)) > 0;) {
			answer.write(buf, 0, read);
		}
		socket.close();
		return answer.toString("UTF-8");
	}
}
