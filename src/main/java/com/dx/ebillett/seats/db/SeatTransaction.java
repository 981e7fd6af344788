/*
 * Both public methods take the Database class lock and turn off auto-commit. They read the seats'
 * current rows with select ... for update, write each change through setStatus and commit. On a
 * database error they roll back and rethrow, and they turn auto-commit back on in every case. A
 * seat with no row in sete_salg counts as available. Making a seat available deletes its row, and
 * other statuses update or insert it. Each change also adds a row to sete_log with the user of the
 * current access token.
 */
package com.dx.ebillett.seats.db;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Changes seat statuses for a show in sete_salg, all or nothing in one database transaction, and logs each change in sete_log.
public class SeatTransaction {

	/**
	 * Gives the seats the new status. Each seat must now have one of the from statuses (none given: be available),
	 * or be one of ownSeats (seats this client already holds).
	 * @return false, changing nothing, when a seat is not in such a state
	 */
	public static boolean lockSeats(List<Seat> seats, long showID, SeatStatus newStatus, List<Seat> ownSeats, SeatStatus... from)
			throws SQLException, DatabaseException {
		// With no from statuses given, only AVAILABLE is accepted. Passing LOCKED, for example,
		// accepts only seats that are locked now, plus any own seats.
		List<SeatStatus> allowed = from.length == 0 ? Arrays.asList(SeatStatus.AVAILABLE) : Arrays.asList(from);
		// Holding the Database class lock keeps other code that locks on it from running
		// statements on the connection while auto-commit is off.
		synchronized (Database.class) {
			java.sql.Connection connection = Database.getConnection();
			connection.setAutoCommit(false);
			try {
				// for update locks the rows it reads until commit or rollback, so their status
				// cannot change between this check and the write.
				HashMap<Long, Integer> current = loadStatuses(seats, showID);
				for (int i = 0; i < seats.size(); i++) {
					Seat seat = seats.get(i);
					Integer status = current.get(seat.getId());
					SeatStatus now = status == null ? SeatStatus.AVAILABLE : SoldSeat.mapStatus(status);
					// A single seat in a state that is not allowed, and not in ownSeats (matched
					// by equals), rejects the whole list. The transaction is rolled back, nothing
					// is written, and false is returned.
					if (!allowed.contains(now) && (ownSeats == null || !ownSeats.contains(seat))) {
						connection.rollback();
						return false;
					}
				}
				for (int i = 0; i < seats.size(); i++) {
					Seat seat = seats.get(i);
					// containsKey tells setStatus whether to update the existing row or insert a
					// new one.
					setStatus(seat.getId(), showID, newStatus, current.containsKey(seat.getId()));
				}
				connection.commit();
				return true;
			} catch (SQLException | DatabaseException e) {
				connection.rollback();
				throw e;
			} finally {
				// Restored in finally, which also runs after return false and after a thrown
				// error.
				connection.setAutoCommit(true);
			}
		}
	}

	/**
	 * Makes the seats available again, except those in keep; with onlyLocked, only seats that are locked (not sold or reserved).
	 */
	public static void unlockSeats(List<Seat> seats, long showID, List<Seat> keep, boolean onlyLocked) throws SQLException, DatabaseException {
		synchronized (Database.class) {
			java.sql.Connection connection = Database.getConnection();
			connection.setAutoCommit(false);
			try {
				HashMap<Long, Integer> current = loadStatuses(seats, showID);
				for (int i = 0; i < seats.size(); i++) {
					Seat seat = seats.get(i);
					Integer status = current.get(seat.getId());
					// Skipped are seats with no row (already available), seats in keep, and, with
					// onlyLocked, any seat whose code is not the LOCKED code. For example, with
					// onlyLocked set, a locked seat and a sold seat give one freed seat.
					if (status == null || (keep != null && keep.contains(seat))
							|| (onlyLocked && status != SoldSeat.mapStatus(SeatStatus.LOCKED))) {
						continue;
					}
					setStatus(seat.getId(), showID, SeatStatus.AVAILABLE, true);
				}
				connection.commit();
			} catch (SQLException | DatabaseException e) {
				connection.rollback();
				throw e;
			} finally {
				connection.setAutoCommit(true);
			}
		}
	}

	/**
	 * Returns a map from seat ID to status code, holding only seats that have a row. An empty seat
	 * list returns at once, which also avoids building an empty in ().
	 */
	private static HashMap<Long, Integer> loadStatuses(List<Seat> seats, long showID) throws SQLException, DatabaseException {
		HashMap<Long, Integer> map = new HashMap<Long, Integer>();
		if (seats.isEmpty()) {
			return map;
		}
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < seats.size(); i++) {
			// The IDs are joined into the in list as numbers, for example 12,15,20. The show ID is
			// bound as a parameter.
			ids.append(i > 0 ? "," : "").append(seats.get(i).getId());
		}
		ResultSet result = Database.query("select sete_id, status from sete_salg where show_id = ? and sete_id in (" + ids + ") for update", showID);
		try {
			while (result.next()) {
				map.put(result.getLong(1), result.getInt(2));
			}
		} finally {
			// Released in finally, even when reading a row fails.
			Database.release(result);
		}
		return map;
	}

	private static void setStatus(long seatID, long showID, SeatStatus status, boolean exists) throws DatabaseException {
		AccessToken token = Connection.getInstance().getAccessToken();
		// Without an access token, the user ID is null and the logged username is "web".
		Long userID = token == null ? null : token.getUserID();
		String username = token == null ? "web" : token.getUsername();
		int code = SoldSeat.mapStatus(status);
		// AVAILABLE deletes the row instead of storing a status, which matches how loadStatuses
		// treats a missing row.
		if (status == SeatStatus.AVAILABLE) {
			Database.execute("delete from sete_salg where show_id = ? and sete_id = ?", showID, seatID);
		} else if (exists) {
			Database.execute("update sete_salg set status = ?, user_id = ?, tidspunkt = now() where show_id = ? and sete_id = ?", code, userID, showID, seatID);
		} else {
			Database.execute("insert into sete_salg (show_id, sete_id, status, user_id, tidspunkt) values (?, ?, ?, ?, now())", showID, seatID, code, userID);
		}
		// The log row is written for every change, including one to available, and holds the code
		// of the new status.
		Database.execute("insert into sete_log (show_id, sete_id, status, user_id, username, tidspunkt) values (?, ?, ?, ?, ?, now())", showID, seatID, code, userID,
				username);
	}
}
