package com.dx.mail;

/**
 * Sends mail on the server; the clients reach it through RemoteHttpProxy (/rmi).
 */
public interface MailSender {

	/**
	 * Any failure to send is thrown to the caller; nothing is retried here.
	 */
	void sendMail(Mail mail) throws Exception;
}
