package com.dx.stubs;

import com.dx.db.Database;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.dom4j.DocumentHelper;

/**
 * Stand-in for the payment host's eb_refund.php (payment_host in settings): approves the card refund
 * when the tickets belong to the purchase, answering <refund status="OK|FEIL" message="..."/>.
 */
public class PaymentHost implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServers.params(ex.getRequestURI().getRawQuery());
		String status = "OK";
		String message = "Refundert kr " + params.get("amount");
		try {
			int count = Database.count("select count(*) from ixshow_tickets where ebreceipt_id = ? and find_in_set(id, ?)", params.get("utref"), params.get("ticket_ids"));
			if (count != Integer.parseInt(params.get("antall"))) {
				status = "FEIL";
				message = "Billettene hører ikke til kjøpet";
			}
		} catch (Exception e) {
			status = "FEIL";
			message = String.valueOf(e.getMessage());
		}
		String xml = DocumentHelper.createElement("refund").addAttribute("status", status).addAttribute("message", message).asXML();
		StubServers.answer(ex, 200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
	}
}
