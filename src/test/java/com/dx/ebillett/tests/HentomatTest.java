package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.Printable;
import com.dx.hentomat.Hentomat;
import com.dx.hentomat.HentomatWedgeListener;

import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

// The pick-up kiosk: a swiped card finds the paid web receipt of the kiosk's partners (96, 99) on that card and hands its
// valid tickets to the printer (a recording stand-in here); an unknown card is told so. The setting admin-card opens the admin view.
public class HentomatTest {

	private static final String WAITING = "<html><body>Venter p\u00e5 kort...</body></html>";

	static {
		System.setProperty("java.awt.headless", "false"); // the kiosk is a frame: run under Xvfb
	}

	@Test
	public void swipedCardPrintsItsTicketsAndUnknownCardFindsNone() throws Exception {
		SalesFixture.db();
		List<Printable> printed = SalesFixture.recordPrints();
		long receipt = Database.execute("insert into ebreceipt (partner_id, frs_id, t_status, dato, fdato, tittel, antall, totam, c_no) "
				+ "values (96, 2, 23, now(), curdate() + interval 14 day, 'Jazz i foajeen', 1, 150, '444433...221111')");
		String ticket = "insert into ixshow_tickets (p_id, show_id, antall, price_id, price, pay_way, c_no, ebreceipt_id, status, date_time_sold) "
				+ "values (1, 2, 1, 3, 150, 'C', '444433...221111', ?, ?, now())";
		long valid = Database.execute(ticket, receipt, null);
		Database.execute(ticket, receipt, "A"); // annulled: not handed out
		try {
			final JLabel status = new JLabel();
			HentomatWedgeListener kiosk = new HentomatWedgeListener(status, null);
			kiosk.scan("4444333322221111\\2512");
			assertTrue(status.getText(), SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return WAITING.equals(status.getText());
				}
			}));
			assertEquals(1, printed.size());
			assertEquals(valid, ((TicketVar) printed.get(0)).getID());

			kiosk.scan("5555666677778888");
			assertTrue(status.getText(), SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return "Fant ingen billetter p\u00e5 kortet.".equals(status.getText());
				}
			}));
			assertEquals(1, printed.size());
		} finally {
			Database.execute("delete from ixshow_tickets where ebreceipt_id = ?", receipt);
			Database.execute("delete from ebreceipt where id = ?", receipt);
		}
	}

	@Test
	public void adminCardIsTheOneInTheSettings() throws Exception {
		final String[] shown = new String[1];
		Hentomat hentomat = new Hentomat() {
			public void show(String card) {
				shown[0] = card;
			}
		};
		SalesFixture.setting("admin-card", "1234567890123");
		new HentomatWedgeListener(new JLabel(), hentomat).scan("1234567890123");
		assertEquals("admin", shown[0]);
	}
}
