/*
 * Starts the server over the demo database and inserts one credit-sale transaction of 450 with two
 * tickets, priced 300 and 150 and paid by 'K'. It then fetches the report for that transaction and
 * checks that the answer is a PDF whose extracted text holds the expected phrases, and that an
 * unknown report name gives 404. The finally block deletes the inserted rows and stops the server
 * whatever the assertions did.
 */
package com.dx.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.common.ContentType;
import com.dx.common.IOUtil;
import com.dx.db.Database;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.Test;
import org.mortbay.jetty.Server;

// /reports: ReportServlet renders kredittsalg.xml for a credit sale, as ShoppingBasket fetches it for its mail.
public class ReportTest {

	@Test
	public void kredittsalgIsPdfOfTheSale() throws Exception {
		ServerTests.initDatabase();
		Server server = ServerTests.startJetty();
		// The returned value is used as the transaction's id: both ticket rows, the report URL and
		// the cleanup refer to it. The 450 is the sum 300 + 150 of the two ticket rows below.
		long trans = Database.execute("insert into eb_transaksjoner (partner_id, belop, dato) values (1, 450, now())");
		Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, pay_way, kunde_id, transaksjons_id, date_time_sold) values "
				+ "(1, 1, 1, 1, 300, 'K', 1, ?, now()), (1, 1, 1, 2, 150, 'K', 1, ?, now())", trans, trans);
		try {
			// the request ShoppingBasket makes (host and port are IOUtil.getDXJavaHost() there)
			URLConnection connection = IOUtil.openConnection(new URL(String.format("%s/reports/kredittsalg.xml?trans_id=%d&p_id=%d&kunde_id=%d",
					ServerTests.url(server), trans, 1, 1)));
			// Compared with what ContentType maps the pdf extension to, so the check follows that
			// mapping rather than a fixed string.
			assertEquals(ContentType.getContentType("pdf"), connection.getContentType());
			PDDocument pdf = PDDocument.load(connection.getInputStream());
			String text = new PDFTextStripper().getText(pdf);
			// The document is closed as soon as its text is taken; the checks below are plain
			// substring matches, so each phrase must come out as one contiguous run in the
			// stripped text.
			pdf.close();
			// Passing the text as the message shows the whole extracted PDF text when a phrase is
			// missing.
			assertTrue(text, text.contains("Demo Kulturhus"));
			assertTrue(text, text.contains("Kunde: Kommunen kultur"));
			assertTrue(text, text.contains("Vårkonsert"));
			assertTrue(text, text.contains("Honnør: kr 150"));
			assertTrue(text, text.contains("betale: kr 450"));

			// Cast to HttpURLConnection so the status code can be read.
			HttpURLConnection unknown = (HttpURLConnection) new URL(ServerTests.url(server) + "/reports/finnesikke.xml").openConnection();
			assertEquals(404, unknown.getResponseCode());
		} finally {
			// Tickets are removed before the transaction they point at through transaksjons_id.
			Database.execute("delete from ixshow_tickets where transaksjons_id = ?", trans);
			Database.execute("delete from eb_transaksjoner where id = ?", trans);
			server.stop();
		}
	}
}
