/*
 * Answers on the server whether a partner has expired reservations that still hold tickets. It
 * counts detail rows whose reservation is past its expiry time and which are not used, deleted,
 * cleared or dropped.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;

import java.rmi.RemoteException;

// The server side of RemoteReservations.
public class RemoteReservationsImpl implements RemoteReservations {

	@Override
	public boolean hasExpiredReservations(Partner partner) throws RemoteException {
		try {
			return Database.count("select count(*) from reservasjon, reservasjon_detaljer where reservasjon_detaljer.reservasjon_id = reservasjon.id "
					+ "and reservasjon.partner_id = ? and reservasjon.utloper < now() and reservasjon_detaljer.brukt is null "
					+ "and reservasjon_detaljer.deleted is null and not reservasjon_detaljer.cleared and not reservasjon_detaljer.dropped",
					partner.getPartnerID()) > 0;
		} catch (DatabaseException e) {
			// Database failures are passed on as RemoteException, the one checked exception the
			// interface declares, with the cause kept.
			throw new RemoteException(e.getMessage(), e);
		}
	}
}
