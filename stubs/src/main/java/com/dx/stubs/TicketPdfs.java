package com.dx.stubs;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.reporting.ReportServlet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stand-in for the vendor's ticket PDF pages: shop.example/app/purchase/{p_id}/{purchase_id}/tickets,
 * pay.tickets.example/tickets.php?trans_id&p_id, pay.ticketportal.example/ticket.php?ssid&utref and
 * pay.tickets.example/eb_ticket.php?ccbn&ssid&utref. Answers a PDF of those tickets made from the database.
 */
public class TicketPdfs implements HttpHandler {

	private static final String SQL = "select ixpartner.navn, ixshow.tittel, ixshow.dato, ixshow.kl, ixshow.sal, ixshow_prices.text, "
			+ "ixshow_tickets.price, ixshow_tickets.row, ixshow_tickets.seat, ixshow_tickets.ticket_id "
			+ "from ixshow_tickets join ixshow on ixshow_tickets.show_id = ixshow.frs_id "
			+ "join ixshow_prices on ixshow_tickets.price_id = ixshow_prices.price_id "
			+ "join ixpartner on ixshow_tickets.p_id = ixpartner.partner_id "
			+ "where ixshow_tickets.antall > 0 and (ixshow_tickets.status is null or ixshow_tickets.status <> 'A') and ";

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = StubServers.params(ex.getRequestURI().getRawQuery());
		try {
			List<DefaultDataObject> tickets;
			if (path.startsWith("/app/purchase/")) {
				String[] parts = path.split("/");
				tickets = DataObject.load(DefaultDataObject.class, SQL + "ixshow_tickets.p_id = ? and ixshow_tickets.purchase_item_id in "
						+ "(select id from purchase_item where purchase_id = ?) order by ixshow_tickets.id", parts[3], parts[4]);
			} else if (path.equals("/tickets.php")) {
				tickets = DataObject.load(DefaultDataObject.class, SQL + "ixshow_tickets.transaksjons_id = ? and ixshow_tickets.p_id = ? order by ixshow_tickets.id",
						params.get("trans_id"), params.get("p_id"));
			} else {
				tickets = DataObject.load(DefaultDataObject.class, SQL + "ixshow_tickets.ebreceipt_id in (select id from ebreceipt where id = ? and ssid = ?) order by ixshow_tickets.id",
						params.get("utref"), params.get("ssid"));
			}
			if (tickets.isEmpty()) {
				StubServers.answer(ex, 404, "text/plain", "Fant ingen billetter".getBytes());
				return;
			}
			Element report = DocumentHelper.createElement("report").addAttribute("title", "Billetter");
			for (int i = 0; i < tickets.size(); i++) {
				DefaultDataObject ticket = tickets.get(i);
				report.addElement("h").addText(String.format("%s - %s", ticket.getString("navn"), ticket.getString("tittel")));
				report.addElement("p").addText(String.format("%s kl. %s, %s", ticket.getString("dato"), ticket.getString("kl"), ticket.getString("sal")));
				report.addElement("p").addText(String.format("%s: kr %s", ticket.getString("text"), ticket.getString("price")));
				if (ticket.getValue("seat") != null) {
					report.addElement("p").addText(String.format("Rad %s, sete %s", ticket.getString("row"), ticket.getString("seat")));
				}
				report.addElement("p").addText("Billettnummer " + ticket.getString("ticket_id"));
			}
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			ReportServlet.writePdf(report, pdf);
			StubServers.answer(ex, 200, "application/pdf", pdf.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			StubServers.answer(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes());
		}
	}
}
