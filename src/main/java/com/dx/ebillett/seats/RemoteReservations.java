package com.dx.ebillett.seats;

import com.dx.ebillett.models.Partner;

import java.rmi.RemoteException;

// Reservation checks run on the server; served over /rmi.
public interface RemoteReservations {

	// Whether the partner has reservations past their expiry that still hold tickets
	boolean hasExpiredReservations(Partner partner) throws RemoteException;
}
