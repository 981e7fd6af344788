/*
 * Maps a sete_salg row: a show, a seat and an integer status code. The two mapStatus overloads
 * translate between SeatStatus and that code, and getStatus applies the int-to-enum one to the
 * stored code. Identity is the pair of show and seat, so isChanged and update only look at the
 * status.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;

// A seat that is not free for a show: a row of sete_salg. No row means the seat is available.
public class SoldSeat extends DataObject {

	private long showID;
	private long seatID;
	private int status;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		showID = result.getLong("show_id");
		seatID = result.getLong("sete_id");
		status = result.getInt("status");
	}

	// The code a seat status has in sete_salg.status and sete_log.status
	public static int mapStatus(SeatStatus status) {
		switch (status) {
			case RESERVED:
				return 1;
			case SOLD:
				return 2;
			case LOCKED:
				return 3;
			case REMOVED:
				return 4;
			default:
				// Any status not listed, such as AVAILABLE, gets 0. A null status makes the switch
				// throw NullPointerException.
				return 0;
		}
	}

	public static SeatStatus mapStatus(int status) {
		switch (status) {
			case 1:
				return SeatStatus.RESERVED;
			case 2:
				return SeatStatus.SOLD;
			case 3:
				return SeatStatus.LOCKED;
			case 4:
				return SeatStatus.REMOVED;
			default:
				// 0 and any unknown code read back as AVAILABLE.
				return SeatStatus.AVAILABLE;
		}
	}

	public long getShowID() {
		return showID;
	}

	public long getSeatID() {
		return seatID;
	}

	public SeatStatus getStatus() {
		return mapStatus(status);
	}

	@Override
	public boolean isChanged(DataObject object) {
		return status != ((SoldSeat) object).status;
	}

	@Override
	public void update(DataObject object) {
		status = ((SoldSeat) object).status;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SoldSeat && ((SoldSeat) o).showID == showID && ((SoldSeat) o).seatID == seatID;
	}

	@Override
	public int hashCode() {
		// Combines both keys before truncating to int, for example show 2 and seat 7 give 2 × 31 +
		// 7 = 69.
		return (int) (showID * 31 + seatID);
	}
}
