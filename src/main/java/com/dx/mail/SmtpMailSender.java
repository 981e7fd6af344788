/*
 * Converts a Mail into a MIME multipart message and hands it to JavaMail's Transport. The SMTP
 * host and port are read from Settings on every call, with defaults of localhost and 25. The first
 * body part is the plain text, followed by one part per attachment built from its bytes and
 * content type. The sender, the reply-to and each recipient all go through the same conversion to
 * InternetAddress, and any failure is thrown to the caller.
 */
package com.dx.mail;

import com.dx.common.Logger;
import com.dx.common.Settings;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The server's MailSender (served over /rmi): sends the Mail over SMTP to mail-host:mail-port of settings.
 */
public class SmtpMailSender implements MailSender {

	public void sendMail(Mail mail) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", Settings.getInstance().getValue("mail-host", "localhost"));
		props.put("mail.smtp.port", Settings.getInstance().getValue("mail-port", "25"));
		// A fresh Session per call, so changed settings take effect on the next mail.
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(toInternet(mail.getFrom()));
		message.setReplyTo(new InternetAddress[] { toInternet(mail.getReplyTo()) });
		addRecipients(message, Message.RecipientType.TO, mail.getTo());
		addRecipients(message, Message.RecipientType.CC, mail.getCc());
		addRecipients(message, Message.RecipientType.BCC, mail.getBcc());
		message.setSubject(mail.getSubject());
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(mail.getText());
		content.addBodyPart(text);
		for (int i = 0; i < mail.getAttachments().size(); i++) {
			Attachment attachment = mail.getAttachments().get(i);
			MimeBodyPart part = new MimeBodyPart();
			// ByteArrayDataSource serves the stored bytes under the given content type, so no file
			// is read at send time.
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getData(), attachment.getContentType())));
			part.setFileName(attachment.getName());
			content.addBodyPart(part);
		}
		message.setContent(content);
		Transport.send(message);
		// Reached only after Transport.send returns; the To list prints through Address.toString.
		Logger.log(Logger.LogType.INFO, "Sendte epost \"%s\" til %s", mail.getSubject(), mail.getTo());
	}

	private static void addRecipients(MimeMessage message, Message.RecipientType type, List<Address> addresses) throws Exception {
		for (int i = 0; i < addresses.size(); i++) {
			message.addRecipient(type, toInternet(addresses.get(i)));
		}
	}

	private static InternetAddress toInternet(Address address) throws Exception {
		// The name becomes the personal part of the address; a null name gives a bare address.
		return new InternetAddress(address.getAddress(), address.getName());
	}
}
