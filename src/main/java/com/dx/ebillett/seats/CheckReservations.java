/*
 * A connection listener that starts a daemon timer on connect and cancels it on disconnect. Each
 * run asks the remote reservations proxy whether the logged-in partner has expired reservations,
 * and if so sets the status warning. The warning is cleared only while the label still shows this
 * class's own text, so warnings set elsewhere are left alone.
 */
package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.gui.WarningLabel;
import com.dx.net.RemoteHttpProxy;

import java.util.Timer;
import java.util.TimerTask;

// While logged in, asks the server every few minutes whether reservations have expired and warns
// in the status bar so they can be cleared.
public class CheckReservations implements ConnectionListener {

	private static final String WARNING = "Det finnes utløpte reservasjoner (Reservasjoner > Fjern utløpte reservasjoner)";
	private Timer timer;

	public void connect() throws Exception {
		// As a daemon thread, the timer does not keep the JVM running.
		timer = new Timer("CheckReservations", true);
		// The first check runs after 10000 ms and then repeats every 300000 ms, which is five
		// minutes.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					if (RemoteHttpProxy.getInstance(RemoteReservations.class).hasExpiredReservations(Connection.getInstance().getPartner())) {
						WarningLabel.getInstance().setWarning(WARNING);
					} else if (WARNING.equals(WarningLabel.getInstance().getText())) {
						WarningLabel.getInstance().setWarning(null);
					}
				} catch (Exception e) {
					// Exceptions are caught because an uncaught exception in a TimerTask ends the
					// Timer thread and stops every later check.
					ExceptionHandler.handle(e);
				}
			}
		}, 10000, 300000);
	}

	public void disconnect() {
		if (timer != null) {
			// The timer is set to null so that a second disconnect does nothing.
			timer.cancel();
			timer = null;
		}
	}

	public String getDescription() {
		return null;
	}
}
