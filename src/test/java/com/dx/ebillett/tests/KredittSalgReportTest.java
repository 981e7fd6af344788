package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.reports.KredittSalgRapport;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

// Back-office reports as ReportAction runs them: the access check, then KredittSalgRapport's URL from the period its
// FromToSelector gives (the selector is a dialog, so the picked days are set on the report here).
public class KredittSalgReportTest {

	private static class Report extends KredittSalgRapport {
		String url(Date from, Date to) throws Exception {
			for (String name : new String[] { "from", "to" }) {
				java.lang.reflect.Field field = KredittSalgRapport.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(this, name.equals("from") ? from : to);
			}
			return generateUrl();
		}
	}

	private static Date day(int dayOfMonth) {
		return new GregorianCalendar(2026, Calendar.MARCH, dayOfMonth).getTime();
	}

	@Test
	public void periodOrSingleDayGoesIntoTheUrlOfTheUsersPartner() throws Exception {
		SalesFixture.login(); // salg: level 9
		Report report = new Report();
		assertTrue(Connection.isAuthorized(report));
		assertFalse("level 3 report", Connection.isAuthorized(new DeltakerListe()));
		assertEquals("https://legacy.example/reports/kredittsalg.php?p_id=1&dato=2026-03-05", report.url(day(5), day(5)));
		assertEquals("https://legacy.example/reports/kredittsalg.php?p_id=1&fra=2026-03-01&til=2026-03-31", report.url(day(1), day(31)));
	}
}
