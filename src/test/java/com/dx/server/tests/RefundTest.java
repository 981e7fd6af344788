/*
 * Builds throwaway paid web purchases directly in the database and runs RemoteRefundImpl.refund on
 * them, once as a full refund and several times as refusals. A local HttpServer answers on the
 * payment host's refund path, and its address goes into the payment_host setting before any test
 * runs. Each purchase gets a show of its own whose id is kept in shows. After each test, cleanUp
 * deletes every row that hangs off those shows, dependent rows first.
 */
package com.dx.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.server.RemoteRefundImpl;
import com.dx.stubs.PaymentHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// RemoteRefundImpl: refunds of web purchases, checked with the payment host (stand-in) named by payment_host.
public class RefundTest {

	/**
	 * Shared by all tests: created once before the class and stopped after it.
	 */
	private static HttpServer paymentHost;
	/**
	 * Shows created by purchase in the current test; JUnit makes a new instance per test method,
	 * so the list starts empty each time.
	 */
	private List<Long> shows = new ArrayList<Long>();

	@BeforeClass
	public static void start() throws Exception {
		ServerTests.initDatabase();
		// Port 0 lets the system choose; the chosen port is read back for payment_host.
		paymentHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		paymentHost.createContext("/eb_refund.php", new PaymentHost());
		paymentHost.start();
		Settings.getInstance().setValue("payment_host", "http://127.0.0.1:" + paymentHost.getAddress().getPort());
	}

	@AfterClass
	public static void stop() {
		paymentHost.stop(0);
	}

	// A paid web purchase of one 200 kr ticket to a show of its own, daysAhead days from today
	private Ebreceipt purchase(int daysAhead) throws Exception {
		// The value returned by each insert is used as the new row's id and chained into the
		// following inserts; a daysAhead of -1 dates the show yesterday.
		long show = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (1, 'Refusjonstest', curdate() + interval ? day, '23:59')", daysAhead);
		shows.add(show);
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall, solgt_antall) values (?, 10, 1)", show);
		long price = Database.execute("insert into ixshow_prices (frs_id, partner_id, text, price) values (?, 1, 'Ordinær', 200)", show);
		long purchase = Database.execute("insert into purchase (partner_id, created) values (1, now())");
		long item = Database.execute("insert into purchase_item (purchase_id, show_id, count, item_price) values (?, ?, 1, 20000)", purchase, show);
		long trans = Database.execute("insert into eb_transaksjoner (partner_id, belop, purchase_id, dato) values (1, 200, ?, now())", purchase);
		long receipt = Database.execute("insert into ebreceipt (partner_id, frs_id, t_status, dato, fdato, ftidspunkt, antall, totam) "
				+ "values (1, ?, 23, now(), curdate() + interval ? day, '23:59', 1, 200)", show, daysAhead);
		// The ticket links show, price, transaction, receipt and purchase item, so a refund can
		// reach every record it reverses.
		Database.execute("insert into ixshow_tickets (p_id, show_id, antall, price_id, price, pay_way, transaksjons_id, ebreceipt_id, purchase_item_id, date_time_sold) "
				+ "values (1, ?, 1, ?, 200, 'C', ?, ?, ?, now())", show, price, trans, receipt, item);
		return DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", receipt).get(0);
	}

	/**
	 * Passes only if refund throws with exactly this message; fail throws an AssertionError, which
	 * is not an Exception, so a refund that succeeds is not swallowed by the catch.
	 */
	private static void refused(Ebreceipt receipt, String message) {
		try {
			new RemoteRefundImpl().refund(receipt, 1, 1);
			fail("refundert: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void refundAnnulsTicketAndBooksCredit() throws Exception {
		Ebreceipt receipt = purchase(7);
		new RemoteRefundImpl().refund(receipt, 1, 1);
		long show = receipt.getShowID();
		// A self-join: the original ticket is annulled with status 'A' and points to a credit
		// ticket of -1 at -200 that points back to it, written with kasse_nr 1.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets t, ixshow_tickets c where t.show_id = ? and t.status = 'A' and t.ref_id = c.id "
				+ "and c.antall = -1 and c.price = -200 and c.ref_id = t.id and c.kasse_nr = 1", show));
		// A credit receipt that refers to the original, with a negative count and total.
		assertEquals(1, Database.count("select count(*) from ebreceipt where ref_id = ? and t_status = 24 and antall = -1 and totam = -200", receipt.getId()));
		// The credit transaction and its payment row each carry -200.
		assertEquals(1, Database.count("select count(*) from eb_transaksjoner c, eb_betaling b, ixshow_tickets t where t.show_id = ? and t.antall = -1 "
				+ "and c.id = t.transaksjons_id and c.belop = -200 and c.ref_id is not null and b.transaksjons_id = c.id and b.belop = -200", show));
		assertEquals(1, Database.count("select count(*) from purchase_item i, ixshow_tickets t where t.show_id = ? and t.antall = -1 and i.id = t.purchase_item_id and i.count = -1", show));
		// The sold count drops from the 1 set by purchase back to 0.
		assertEquals(0, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show));
		// the tickets are annulled now: nothing left to refund
		refused(receipt, "Ingen billetter");
	}

	@Test
	public void refusals() throws Exception {
		refused(purchase(-1), "Kan ikke refundere etter at arrangement har funnet sted.");
		// the payment host says no: the tickets are not those of the purchase
		Ebreceipt receipt = purchase(7);
		// A third purchase is made only for its tickets; its own receipt is never refunded.
		List<TicketVar> others = DataObject.load(TicketVar.class, TicketVar.SQL_PREFIX + " and ixshow_tickets.ebreceipt_id = ?", purchase(7).getId());
		try {
			new RemoteRefundImpl().refund(receipt, others, 200, 1, 1);
			fail();
		} catch (Exception e) {
			assertEquals("Billettene hører ikke til kjøpet", e.getMessage());
		}
		// None of the three shows gained an annulled or credit ticket, so a refused refund writes
		// nothing.
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where show_id in (?, ?, ?) and (status is not null or antall < 0)", shows.get(0), shows.get(1), shows.get(2)));
		assertEquals(0, Database.count("select count(*) from ebreceipt where frs_id in (?, ?, ?) and ref_id is not null", shows.get(0), shows.get(1), shows.get(2)));
	}

	@After
	public void cleanUp() throws Exception {
		// Payments and transactions are deleted first because they are found through the tickets,
		// and purchases before purchase_item because they are found through it.
		for (int i = 0; i < shows.size(); i++) {
			long show = shows.get(i);
			Database.execute("delete from eb_betaling where transaksjons_id in (select transaksjons_id from ixshow_tickets where show_id = ?)", show);
			Database.execute("delete from eb_transaksjoner where id in (select transaksjons_id from ixshow_tickets where show_id = ?)", show);
			Database.execute("delete from purchase where id in (select purchase_id from purchase_item where show_id = ?)", show);
			String[] tables = { "purchase_item where show_id", "ixshow_tickets where show_id", "ebreceipt where frs_id", "ixshow_prices where frs_id",
					"ixshow_sale where ixshow_id", "ixshow where frs_id" };
			for (int j = 0; j < tables.length; j++) {
				// Each entry carries its key column, giving for example "delete from ixshow where
				// frs_id = ?"; rows that point to a show go before the show itself.
				Database.execute("delete from " + tables[j] + " = ?", show);
			}
		}
	}
}
