/*
 * Maps each remote interface class to one implementation object, created when the singleton is
 * first requested. get looks up by the exact interface class and casts, returning null for an
 * unregistered class.
 */
package com.dx.net;

import com.dx.ebillett.seats.RemoteReservations;
import com.dx.ebillett.seats.RemoteReservationsImpl;
import com.dx.ebillett.server.RemoteRefund;
import com.dx.ebillett.server.RemoteRefundImpl;
import com.dx.mail.MailSender;
import com.dx.mail.SmtpMailSender;

import java.util.HashMap;

/**
 * The server's registry of the implementations behind the remote interfaces; it exists only on the server.
 */
public class RemoteObjectRepository {

	private static RemoteObjectRepository instance;
	private HashMap<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

	private RemoteObjectRepository() {
		objects.put(RemoteRefund.class, new RemoteRefundImpl());
		objects.put(RemoteReservations.class, new RemoteReservationsImpl());
		objects.put(MailSender.class, new SmtpMailSender());
	}

	public static synchronized RemoteObjectRepository getInstance() {
		if (instance == null) {
			instance = new RemoteObjectRepository();
		}
		return instance;
	}

	/**
	 * True only after getInstance has been called in this process; no configuration is consulted.
	 */
	public static boolean isOnServer() {
		return instance != null;
	}

	/**
	 * The Class key must match exactly, so a subinterface or an implementation class finds
	 * nothing.
	 */
	public <T> T get(Class<T> intrf) {
		return intrf.cast(objects.get(intrf));
	}
}
