/*
 * Drives SeatTransaction lock and unlock calls on seats 9 and 10 of show 1 and checks the rows
 * they leave in sete_salg and sete_log. Both seats are cleared first, so a lock left by an earlier
 * run cannot make the first lock fail. The log rows that already exist are counted up front, so
 * the later log check compares an increase rather than a fixed total.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;

import java.util.List;

import org.junit.Test;

// Seat locks of a show through SeatTransaction (sete_salg), logged in sete_log.
public class SeatTransactionTest {

	private static final long SHOW = 1;

	/**
	 * Reads the status column through Database.count rather than counting rows; the test expects 0
	 * once the seat's row is gone.
	 */
	private static int status(long seatID) throws Exception {
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", SHOW, seatID);
	}

	@Test
	public void seatIsLockedOnceAndUnlocked() throws Exception {
		SalesFixture.login();
		List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where id in (9, 10) order by id");
		// A one-element view holding seat 10; index 1 is seat 10 because the query orders by id.
		List<Seat> seat10 = seats.subList(1, 2);
		// With false the seats are released whatever their state, sold rows included.
		SeatTransaction.unlockSeats(seats, SHOW, null, false);
		int logged = Database.count("select count(*) from sete_log where show_id = ? and sete_id = 10 and username = 'salg'", SHOW);

		assertTrue(SeatTransaction.lockSeats(seat10, SHOW, SeatStatus.LOCKED, null));
		assertEquals(3, status(10));
		assertFalse("second lock", SeatTransaction.lockSeats(seat10, SHOW, SeatStatus.LOCKED, null));
		assertTrue("own seat", SeatTransaction.lockSeats(seat10, SHOW, SeatStatus.LOCKED, seat10));
		// Seat 9 is free but seat 10 is held, so the whole call fails, and the next check confirms
		// that no row was written for seat 9 either.
		assertFalse("all or nothing", SeatTransaction.lockSeats(seats, SHOW, SeatStatus.LOCKED, null));
		assertEquals(0, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = 9", SHOW));

		SeatTransaction.unlockSeats(seat10, SHOW, null, true);
		assertEquals(0, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = 10", SHOW));
		// The log grows by exactly three rows over this sequence of calls for seat 10.
		assertEquals(logged + 3, Database.count("select count(*) from sete_log where show_id = ? and sete_id = 10 and username = 'salg'", SHOW));

		// a sold seat stays sold when only locks are let go
		assertTrue(SeatTransaction.lockSeats(seat10, SHOW, SeatStatus.SOLD, null));
		// Status 2 is what the test expects for a SOLD seat; the later call with false removes the
		// row and brings status(10) back to 0.
		SeatTransaction.unlockSeats(seat10, SHOW, null, true);
		assertEquals(2, status(10));
		SeatTransaction.unlockSeats(seat10, SHOW, null, false);
		assertEquals(0, status(10));
	}
}
