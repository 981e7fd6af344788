/*
 * Static helpers for streams, files, MIME lookup, checksums, shell commands and HTTP connections,
 * with no instances. Proxy state lives in useProxy and proxy. configureProxy sets it from the
 * "proxy" setting during class initialisation, and openConnection and doPost read it when they
 * open a URL. The read helpers all go through copy into a ByteArrayOutputStream. Host and port for
 * the app server come from Settings, so loading this class also creates the Settings singleton.
 */
package com.dx.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class IOUtil {

	/**
	 * True only after configureProxy receives a non-empty string; openConnection and doPost route
	 * through proxy only while this is set.
	 */
	private static boolean useProxy = false;
	/**
	 * Fallback MIME types keyed by extension with its leading dot, consulted by getMimeType only
	 * when the platform FileNameMap returns null.
	 */
	private static HashMap<String, String> mimeTypeMap = new HashMap<String, String>();
	/**
	 * Last proxy built by configureProxy; supplies the socket address used for proxied
	 * connections.
	 */
	private static EbillettProxy proxy = null;

	static {
		mimeTypeMap.put(".doc", "application/msword");
		mimeTypeMap.put(".xls", "application/excel");
		// The static field initialisers appear above this block, so they run first; if this block
		// were moved above them, the later "proxy = null" initialiser would undo what
		// configureProxy sets here.
		String proxy = Settings.getInstance().getValue("proxy");
		if(proxy != null && proxy.length() > 0) {
			configureProxy(proxy);
		}
	}

	/**
	 * Builds a named JSON member rather than a whole object: name "p" with {a=1} gives "p": {"a":
	 * "1"}, with every value quoted as a string and members in the map's iteration order. An empty
	 * map gives "p": {}.
	 */
	public static String jsonEncode(String name, Map<String, String> data) {
		StringBuilder builder = new StringBuilder();
		Set<String> keys = data.keySet();
		Iterator<String> stringIterator = keys.iterator();
		while(stringIterator.hasNext()) {
			String key = stringIterator.next();
			String value = data.get(key);
			builder.append(String.format("\"%s\": \"%s\"", key, value));
			if(stringIterator.hasNext()) {
				builder.append(",");
			}
		}
		return String.format("\"%s\": {%s}", name, builder.toString());
	}

	/**
	 * Reads up to 1024 bytes at a time until read returns -1, writing each chunk as it arrives;
	 * neither stream is closed, so callers own both.
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buf = new byte[1024];
		int len = inputStream.read(buf);
		while(len >= 0) {
			outputStream.write(buf, 0, len);
			len = inputStream.read(buf);
		}
	}

	public static String getDXJavaHost() {
		return String.format("http://%s:%d", Settings.getInstance().getValue("ebillett-server-host", "appserver.example"), Settings.getInstance().getValueAsInteger("ebillett-server", 8080));
	}

	public static String getPublicAddress() throws IOException {
		// Asks the app server's /whoami endpoint, through the configured proxy if any, and returns
		// only the first line of the reply, or null if the body is empty.
		URLConnection urlConnection = openConnection(new URL(String.format("%s/whoami", getDXJavaHost())));
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		String address = reader.readLine();
		reader.close();
		return address;
	}

	public static File createFile(String filename) {
		// mkdir creates only the tmp folder itself, so the data storage directory must already
		// exist.
		File dir = new File(Util.getDataStoragePath(), "tmp");
		if(!dir.exists()) {
			dir.mkdir();
		}

		File file = new File(dir, filename);
		// Only the File object is returned and nothing is written here; deleteOnExit removes the
		// file on normal JVM exit if it exists by then.
		file.deleteOnExit();

		return file;
	}

	/**
	 * Reduces the name to its last extension before lookup: "a.tar.gz" becomes ".gz", "README"
	 * becomes ".README", and ".doc" is used as given. Null or blank input returns null, and an
	 * unknown extension returns "application/unknown".
	 */
	public static String getMimeType(String filename) {
		if(filename != null) {
			filename = filename.trim();
		}
		if(filename == null || filename.length() == 0) {
			return null;
		}
		if(!filename.startsWith(".")) {
			int index = filename.lastIndexOf('.');
			if(index > 0) {
				filename = filename.substring(index);
			} else {
				filename = "." + filename;
			}
		}

		// The platform map is asked first, so it wins over mimeTypeMap for any extension both
		// know.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = fileNameMap.getContentTypeFor(filename);

		if(type != null) {
			return type;
		} else {
			String mime = mimeTypeMap.get(filename);
			if(mime != null) {
				return mime;
			} else {
				return "application/unknown";
			}
		}
	}

	/**
	 * Loads the whole file into memory and updates the checksum once; the result is the unsigned
	 * 32-bit CRC held in a long.
	 */
	public static long crc32(String filename) throws IOException {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final FileInputStream inputStream = new FileInputStream(filename);
		copy(inputStream, byteArrayOutputStream);
		final CRC32 crc32 = new CRC32();
		crc32.update(byteArrayOutputStream.toByteArray());
		inputStream.close();
		return crc32.getValue();
	}

	/**
	 * Runs the system ping for a single echo and reports unreachable only when an output line
	 * contains a fixed phrase; any other output, and any failure to start or wait for the process,
	 * leaves the result true.
	 */
	public static boolean ping(String host) {
		boolean isReachable = true;
		try {
			Process proc = new ProcessBuilder("ping", "-n", "1", host).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			proc.waitFor();
			String line = reader.readLine();
			while(line != null) {
				if(line.contains("verten kan ikke")) {
					isReachable = false;
				}
				line = reader.readLine();
			}
		} catch(IOException e1) {
			System.out.println(e1.getMessage());
			e1.printStackTrace();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}

		return isReachable;
	}

	/**
	 * Deletes files whose whole name matches the regex pattern and whose age in whole days exceeds
	 * days. Subfolders are visited only when recursive, then removed when deleteDirectories is
	 * set; File.delete succeeds only on a folder this pass has emptied.
	 */
	public static void clearFiles(File directory, String pattern, int days, boolean recursive, boolean deleteDirectories) {
		File[] files = directory.listFiles();
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				File file = files[i];
				if(file.isDirectory() && recursive) {
					clearFiles(file, pattern, days, true, deleteDirectories);
					if(deleteDirectories) {
						file.delete();
					}
				}
				if(file.isFile() && file.getName().matches(pattern)) {
					long time = file.lastModified();
					long now = new Date().getTime();
					long diff = now - time;
					// Integer division floors the age: with days 7, a file 7.9 days old gives 7
					// and stays, while one 8 days old gives 8 and is deleted.
					if(diff / 86400000 > days) {
						Logger.log(Logger.LogType.DEBUG, String.format("Sletter filen %s", file.getName()));
						file.delete();
					}
				}
			}
		}
	}

	public static void openUrl(String url) throws IOException {
		BareBonesBrowserLaunch.openURL(url);
	}

	public static boolean useProxy() {
		return useProxy;
	}

	/**
	 * Both getters read the last proxy built by configureProxy, giving null and 80 if none was
	 * built; configureProxy with an empty string keeps the old proxy, so they still report it
	 * while useProxy() is false.
	 */
	public static String getProxyHost() {
		return proxy != null ? proxy.getHost() : null;
	}

	public static int getProxyPort() {
		return proxy != null ? proxy.getPort() : 80;
	}
	
	/**
	 * Fetches a fixed HTTPS page without the proxy helpers and prints the body decoded with the
	 * platform charset.
	 */
	public static void main(String[] args) throws IOException {
		URL url = new URL("https://pay.example/pay.php");
		
		URLConnection urlConnection = url.openConnection();
		
		System.out.println(new String(readFully(urlConnection.getInputStream())));
	}
	
	/**
	 * Runtime.exec splits the command on whitespace, so one argument cannot contain spaces; only
	 * standard output is collected, one entry per line, until the process closes it.
	 */
	public static List<String> exec(String command) throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		ArrayList<String> list = new ArrayList<String>();
		String line = reader.readLine();
		while(line != null) {
			list.add(line);
			line = reader.readLine();
		}
		reader.close();
		
		return list;
	}

	public static URLConnection doPost(URL url, Map<String,String> params) throws IOException {
		return doPost(url, params, null);
	}

	/**
	 * Writes a form POST body and returns the connection, leaving the response for the caller to
	 * read. Keys are sent as they are and values are UTF-8 URL-encoded, so {q="a b"} sends q=a+b;
	 * Content-Type and Accept are set only when params is non-null.
	 */
	public static URLConnection doPost(URL url, Map<String,String> params, String accept) throws IOException {
		URLConnection connection;
		if(IOUtil.useProxy()) {
			connection = url.openConnection(new Proxy(Proxy.Type.HTTP, proxy.getProxyAddress()));
		} else {
			connection = url.openConnection();
		}
		connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
		((HttpURLConnection)connection).setInstanceFollowRedirects(true);
		connection.setDoOutput(true);

		if(params != null) {
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
			if(accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			Set<String> keys = params.keySet();
			PrintStream output = new PrintStream(connection.getOutputStream());
			for(Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				String value = params.get(key);
				// URLEncoder turns spaces into '+' and non-ASCII characters into %XX UTF-8 bytes;
				// a null value makes encode throw NullPointerException.
				output.print(key + "=" + URLEncoder.encode(value, "UTF-8"));
				if(i.hasNext()) {
					output.print("&");
				}
			}
			connection.getOutputStream().flush();
		}
		return connection;
	}

	/**
	 * Parses "host" or "host:port" at the first colon: "host:3128" gives port 3128 and a bare host
	 * gives 80. A non-numeric port throws NumberFormatException.
	 */
	public static void configureProxy(String proxyStr) {
		String proxyHost = null;
		int proxyPort = 80;
		if(proxyStr != null && proxyStr.length() > 0) {
			useProxy = true;
			int index = proxyStr.indexOf(":");
			if(index < 0) {
				proxyHost = proxyStr;
			} else {
				proxyHost = proxyStr.substring(0, index);
				proxyPort = Integer.valueOf(proxyStr.substring(index + 1));
			}
		} else {
			proxyHost = null;
			proxyPort = 80;
			useProxy = false;
		}

		if(useProxy) {
			proxy = new EbillettProxy(proxyHost, proxyPort);
		}
	}
	
	/**
	 * Splits at the first colon only: "h:81" gives {"h", "81"} and "h" gives a one-element array;
	 * unlike configureProxy it parses no number.
	 */
	public static String[] parseProxyString(String proxyStr) {
		int index = proxyStr.indexOf(":");
		if(index < 0) {
			return new String[] { proxyStr };
		} else {
			return new String[] { proxyStr.substring(0, index), proxyStr.substring(index + 1) };
		}
	}

	public static URLConnection openConnection(URL url) throws IOException {
		return openConnection(url, true);
	}

	public static URLConnection openConnection(URL url, boolean requestUseProxy) throws IOException {
		// A proxy is used only when the caller asks for one and configureProxy has enabled it.
		return openConnection(url, requestUseProxy && useProxy ? proxy : null);
	}
	
	public static URLConnection openConnection(URL url, EbillettProxy proxy) throws IOException {
		// URLs for these two hosts are rewritten to https on port 443, keeping path and query from
		// getFile; other URLs are opened as given.
		if (url.getHost().equals("vendor.example") || url.getHost().equals("www.vendor.example")) {
			System.out.println("using ssh for " + url.getHost());
			url = new URL("https", url.getHost(), 443, url.getFile());
		}
		URLConnection urlConnection = proxy != null ? url.openConnection(new Proxy(Proxy.Type.HTTP, proxy.getProxyAddress())) : url.openConnection();
		urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
		if (urlConnection instanceof HttpsURLConnection) {
			// The connection's current verifier is captured before it is replaced, so the wrapper
			// can hand its decision back to it.
			final HostnameVerifier hostnameVerifier = ((HttpsURLConnection)urlConnection).getHostnameVerifier();
			((HttpsURLConnection)urlConnection).setHostnameVerifier(new HostnameVerifier() {

				// Logs the host and the peer; every host goes to the default verifier.
				public boolean verify(String s, SSLSession sslSession) {
					System.out.println(String.format("%s -> %s", s, sslSession.getPeerHost()));
					return hostnameVerifier.verify(s, sslSession);
				}
			});
		}

		return urlConnection;
	}

	public static byte[] readFile(Class clazz, String file) throws IOException {
		// getResourceAsStream resolves the name relative to the class's package unless it starts
		// with "/"; a missing resource gives null, and copy then throws NullPointerException.
		InputStream inputStream = clazz.getResourceAsStream(file);
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		copy(inputStream, outputStream);
		inputStream.close();
		return outputStream.toByteArray();
	}

	public static byte[] readFile(String filename) throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final FileInputStream inputStream = new FileInputStream(filename);
		copy(inputStream, output);
		inputStream.close();
		return output.toByteArray();
	}

	/**
	 * The input is not closed, so the caller keeps ownership of it.
	 */
	public static byte[] readFully(InputStream input) throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}
}
