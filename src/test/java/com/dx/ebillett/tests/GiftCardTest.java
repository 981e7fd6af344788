package com.dx.ebillett.tests;

import static org.junit.Assert.assertTrue;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.EgaveBillett;
import com.dx.ebillett.EgavebillettUseAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import org.junit.Test;

// The gift-card desk: a scanned card shows in the list, and F7 (EgavebillettUseAction) marks it used and empties the list.
public class GiftCardTest {

	@Test
	public void scannedCardIsUsed() throws Exception {
		Connection connection = SalesFixture.login();
		Show show = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where frs_id = 4").get(0);
		Category category = DataObject.load(Category.class, "select * from ixshow_prices where price_id = 5").get(0);
		final TicketVar card = new TicketVar(show, category, connection.getAccessToken().getUserID());
		card.create(connection.getPartner().getPartnerID(), 1L);
		try {
			final EgaveBillett desk = new EgaveBillett();
			final EgavebillettUseAction use = GenericAction.loadAction(EgavebillettUseAction.class);
			desk.scan(String.valueOf(card.getBillettID()));
			assertTrue("card listed", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() {
					return desk.tickets() == 1 && use.isEnabled();
				}
			}));
			use.actionPerformed(null);
			assertTrue("card used", SalesFixture.waitFor(new SalesFixture.Check() {
				public boolean ok() throws Exception {
					return desk.tickets() == 0
							&& Database.count("select count(*) from ixshow_tickets where id = ? and used and used_date_time is not null", card.getID()) == 1;
				}
			}));
		} finally {
			card.delete();
		}
	}
}
