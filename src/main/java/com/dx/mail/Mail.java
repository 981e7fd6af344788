/*
 * Serializable value object carried to the server's mail sender. Its fields start as null-address
 * placeholders and empty lists, and configure replaces all of them from a form in one step.
 * Recipient strings are wrapped into Address objects without names.
 */
package com.dx.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail to be sent by a MailSender: sender, reply address, recipients, subject, plain text and
 * attachments. configure() takes them from a MailClient.
 */
public class Mail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Placeholders whose address is null until configure or setFrom replaces them.
	 */
	private Address from = new Address(null);
	private Address replyTo = new Address(null);
	private List<Address> to = new ArrayList<Address>();
	private List<Address> cc = new ArrayList<Address>();
	private List<Address> bcc = new ArrayList<Address>();
	private String subject;
	private String text;
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public void configure(MailClient client) {
		from = new Address(client.getFrom());
		// Reply-to gets the same sender string, so replies go back to the From address unless
		// setReplyTo changes it afterwards.
		replyTo = new Address(client.getFrom());
		to = toAddresses(client.getTo());
		cc = toAddresses(client.getCc());
		bcc = toAddresses(client.getBcc());
		subject = client.getSubject();
		text = client.getText();
		// A new list is made so that later addAttachment calls on the client don't reach this
		// Mail; the Attachment objects themselves are shared.
		attachments = new ArrayList<Attachment>(client.getAttachments());
	}

	private static List<Address> toAddresses(List<String> addresses) {
		List<Address> list = new ArrayList<Address>();
		for (int i = 0; i < addresses.size(); i++) {
			list.add(new Address(addresses.get(i)));
		}
		return list;
	}

	public Address getFrom() {
		return from;
	}

	public void setFrom(Address from) {
		this.from = from;
	}

	public Address getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(Address replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * Returns the live field, so callers can add recipients after configure.
	 */
	public List<Address> getTo() {
		return to;
	}

	public List<Address> getCc() {
		return cc;
	}

	public List<Address> getBcc() {
		return bcc;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
