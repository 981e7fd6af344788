package com.dx.mail;

/**
 * Told when the user of a MailClientDialog presses send or cancel.
 */
public interface MailClientListener {

	/**
	 * Called from the Send button on the event thread. The dialog stays open until the listener
	 * closes it.
	 */
	void sendMail(MailClient source);

	void cancel(MailClient source);
}
