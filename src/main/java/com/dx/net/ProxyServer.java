/*
 * Runs a small HTTP forwarding proxy on a background thread: startProxy launches run, which
 * listens on the configured port and hands each accepted client to its own thread. That thread
 * reads the request line and headers, rewrites the Host and Connection headers and sends the
 * request and any Content-Length body upstream. It then copies the response headers and body back
 * to the client, echoing the bytes to standard output. Listeners get timestamped event strings and
 * started and stopped callbacks. stopProxy ends the loop by closing the server socket, which makes
 * accept fail.
 */
package com.dx.net;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class ProxyServer implements Runnable {
	/**
	 * Read by the accept loop and by the catch in run, which uses it to tell a requested stop from
	 * a real socket error.
	 */
	private boolean running = false;
	/**
	 * Callbacks run on the proxy's own threads, not on any GUI thread.
	 */
	private ArrayList<ProxyServerListener> listeners = new ArrayList<ProxyServerListener>();
	private int port = 8888;
	/**
	 * Short date and time format that prefixes every event string.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	private ServerSocket serverSocket;

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void startProxy() {
		running = true;
		logEvent("Starting proxy");
		// run executes on a new thread, so this returns before the socket is bound; listeners
		// learn of the bind through proxyStarted.
		new Thread(this).start();
	}

	public void stopProxy() {
		if (running) {
			// Clearing the flag before closing makes the resulting accept failure log as a
			// requested stop.
			running = false;
			if (serverSocket != null) {
				try {
					// Closing the socket unblocks the accept call waiting in run.
					serverSocket.close();
				} catch (IOException e) {
					ExceptionHandler.handle(e);
				}
				serverSocket = null;
			}
		}
	}

	private void fireProxyStarted() {
		logEvent("EbillettProxy started");
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).proxyStarted();
		}
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		try {
			// A bind failure, such as a port already in use, drops to the catch below and still
			// fires proxyStopped.
			serverSocket = new ServerSocket(port);
			fireProxyStarted();
			while (running) {
				// Each accepted client is handled on a separate thread, so the loop returns to
				// accept at once.
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Socket outSocket = null;
						try {
							ReadLineInputStream reader = new ReadLineInputStream(socket.getInputStream());
							String s = reader.readLine();
							Logger.log(Logger.LogType.DEBUG, s);
							StringTokenizer tokenizer = new StringTokenizer(s, " ");
							// The request line is split into three space-separated tokens: method,
							// URL and version.
							String method = tokenizer.nextToken();
							String url = tokenizer.nextToken();
							String version = tokenizer.nextToken();
							int index = url.indexOf("://");
							if (index < 0)
								index = 0;
							else
								index += 3;
							int index2 = url.indexOf("/", index);
							if (index2 < 0)
								index2 = url.length();
							String host = url.substring(index, index2);
							// Upstream port, which shadows the listening port field; it is 80
							// unless the host part carries one.
							int port = 80;
							String uri = url.substring(Math.min(index2 + 1, url.length()));
							if (uri.length() == 0)
								uri = "/";
							else
								uri = "/" + uri;

							// A host of a.b:8080 gives port 8080 and host a.b.
							index = host.indexOf(":");
							if (index > 0) {
								port = Integer.valueOf(host.substring(index + 1));
								host = host.substring(0, index);
							}
							// The parsed host is replaced by this fixed name, so every request
							// goes to it on the parsed port, and the rewritten Host header carries
							// it.
							host = "test.host.example";
							outSocket = new Socket(host, port);
							PrintStream out = new TeePrintStream(outSocket.getOutputStream());

							// Only the path goes upstream, e.g. GET /x/y HTTP/1.1.
							String connection = String.format("%s %s %s", method, uri, version);
							logEvent(String.format("%s:%d - %s", host, port, connection));
							out.printf("%s\n", connection);

							String line = "";
							/*
							 * since we are going to modify the host header, we
							 * will read it out and write it's new value; the
							 * connection header asks the server to close after
							 * its answer
							 */
							/*
							 * we will read the content length to figure out how
							 * much to read for the POST content
							 */
							int contentLength = 0;
							line = reader.readLine();
							// Headers end at the first empty line.
							while (line.length() > 0) {
								// Content-Length: 42 puts x at the colon and gives 42 after
								// trimming. The match is case-sensitive, so a lowercase header
								// leaves contentLength at 0.
								if (line.startsWith("Content-Length")) {
									int x = line.indexOf(":");
									contentLength = Integer.valueOf(line.substring(x + 1).trim());
								}
								if (line.startsWith("Host: "))
									out.println("Host: " + host);
								else if (!line.regionMatches(true, 0, "Connection:", 0, 11))
									out.println(line);
								line = reader.readLine();
							}
							// Asking the server to close lets the response body below be read
							// simply until end of stream.
							out.println("Connection: close");
							out.println();

							// here we are going to read out the post content
							// instead of doing the
							// standard read until end.

							InputStream in = socket.getInputStream();
							OutputStream outs = outSocket.getOutputStream();
							// Reads exactly contentLength bytes from the client's raw stream;
							// without a Content-Length header no body is sent upstream.
							if (contentLength > 0) {
								byte[] buf = new byte[1024];
								int totalread = 0;
								while (totalread < contentLength) {
									// Each read asks for at most the remaining count, so a
									// 2500-byte body goes as 1024, 1024 and 452; an early end of
									// stream stops the copy.
									int read = in.read(buf, 0, Math.min(buf.length, contentLength - totalread));
									if (read < 0)
										break;
									totalread += read;
									byte[] b = new byte[read];
									System.arraycopy(buf, 0, b, 0, read);
									System.out.print(new String(b));
									System.out.flush();
									outs.write(buf, 0, read);
								}
							}
							System.out.println();
							// The response status line and headers are copied as lines, then the
							// blank separator, before the raw body.
							reader = new ReadLineInputStream(outSocket.getInputStream());
							out = new TeePrintStream(socket.getOutputStream());
							line = reader.readLine();
							while (line.length() > 0) {
								out.println(line);
								line = reader.readLine();
							}
							out.println();
							in = outSocket.getInputStream();
							outs = socket.getOutputStream();
							byte[] buf = new byte[1024];
							// the server closes after its answer (Connection: close), so the body is all it sends
							for (int read; (read = in.read(buf)) >= 0;) {
								byte[] b = new byte[read];
								System.arraycopy(buf, 0, b, 0, read);
								System.out.print(new String(b));
								System.out.flush();
								outs.write(buf, 0, read);
							}
							// The sockets are closed here and again in finally; closing an already
							// closed Socket has no effect.
							socket.close();
							outSocket.close();
						} catch (IOException e) {
							ExceptionHandler.handle(e);
							logEvent(e.getMessage());
						} finally {
							try {
								socket.close();
								if (outSocket != null)
									outSocket.close();
							} catch (IOException e) {
								ExceptionHandler.handle(e);
							}
						}
					}
				}).start();
			}
		} catch (IOException e) {
			ExceptionHandler.handle(e);
			if (running)
				logEvent(e.getMessage());
			else
				logEvent("Server requested to stop");
		}
		fireProxyStopped();
	}

	/**
	 * Synchronized because the accept thread and the client threads log concurrently.
	 */
	private synchronized void logEvent(String event) {
		String eventLog = String.format("%s: %s", dateFormat.format(new Date()), event);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).event(eventLog);
		}
	}

	private void fireProxyStopped() {
		logEvent("EbillettProxy stopped");
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).proxyStopped();
		}
	}

	public void addListener(ProxyServerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ProxyServerListener listener) {
		listeners.remove(listener);
	}

}
