package com.dx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the vendor's PHP report server legacy.example (reports/*.php, ebillett/bot.php):
 * a plain HTML page naming the report and the parameters it was given.
 */
public class LegacyReports implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceFirst(".*/", "").replace(".php", "");
		StringBuilder html = new StringBuilder("<html><body><h2>Rapport: " + name + "</h2><table>");
		Map<String, String> params = StubServers.params(ex.getRequestURI().getRawQuery());
		for (Map.Entry<String, String> param : params.entrySet()) {
			html.append("<tr><td>").append(param.getKey()).append("</td><td>").append(param.getValue()).append("</td></tr>");
		}
		html.append("</table></body></html>");
		StubServers.answer(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes("UTF-8"));
	}
}
