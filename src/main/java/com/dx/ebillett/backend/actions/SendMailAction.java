/*
 * Prepares a mail to the picked show's buyers and sends it in the background. actionPerformed
 * fills a new MailClientDialog with each distinct non-empty receipt address as a blind copy and
 * the show text as the subject. The dialog then calls back sendMail or cancel through
 * MailClientListener.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;

// Verktøy > Send epost: writes a mail to everyone who bought eBillett for the picked show (as blind copies).
public class SendMailAction extends GenericAction implements MailClientListener {
	private ShowContainer showContainer;
	/**
	 * Holds the dialog from the latest run so that the callbacks can dispose it.
	 */
	private MailClientDialog mailDialog;

	public SendMailAction() {
		super("Send epost", "Send epost til kj\u00f8pere av forestillingen");
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = showContainer.getSelectedShow();
		if (show == null) {
			GuiUtil.showError("Velg en forestilling f\u00f8rst (Vis > Kalender)", "Ingen forestilling");
			return;
		}
		ResultSet result = null;
		try {
			mailDialog = new MailClientDialog(this);
			MailClient mailClient = mailDialog.getMailClient();
			// distinct stops a buyer with several tickets from being added more than once; empty
			// addresses are filtered out in the query.
			result = Database.query("select distinct ebreceipt.mailadr from ebreceipt, ixshow_tickets where ixshow_tickets.ebreceipt_id = ebreceipt.id and ixshow_tickets.show_id = ? and ebreceipt.mailadr <> ''", show.getShowID());
			while (result.next()) {
				mailClient.addBcc(result.getString(1));
			}
			mailClient.setSubject(show.toString());
			mailDialog.display();
		} catch (Exception ex) {
			GuiUtil.showError(ex);
		} finally {
			// The result set is released on every path, including when building the dialog fails.
			Database.release(result);
		}
	}

	public void sendMail(MailClient source) {
		final Mail mail = new Mail();
		mail.configure(source);
		// The sender's display name is the connected partner's description.
		mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
		new Thread(new Runnable() {
			public void run() {
				try {
					// The mail is sent off the event thread through the remote MailSender; the
					// dialog closes only after a successful send, so after an error it stays open.
					RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
					mailDialog.dispose();
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void cancel(MailClient source) {
		mailDialog.dispose();
	}
}
