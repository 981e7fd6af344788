/*
 * Asks for a message text and then posts it once per recipient row found by the given Query. The
 * query and the posts run on their own thread, and a dialog reports how many posts were made.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Writes an SMS and sends it through the vendor's SMS gateway to the mobile numbers the query finds (columns mobil, id).
public class SendSMSDialog {
	private Query query;

	public SendSMSDialog(Query query) {
		this.query = query;
	}

	public void display() {
		JTextArea txtMessage = new JTextArea(5, 40);
		txtMessage.setLineWrap(true);
		// Cancel, or a text that is empty after trimming, returns before the query runs. The
		// untrimmed text is what gets sent.
		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), new JScrollPane(txtMessage), "Send SMS", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || txtMessage.getText().trim().length() == 0) {
			return;
		}
		final String message = txtMessage.getText();
		// Loading and posting run off the event thread, so the UI is not held up while one request
		// is sent per recipient.
		new Thread(new Runnable() {
			public void run() {
				try {
					List<DefaultDataObject> rows = query.load();
					int sent = 0;
					for (DefaultDataObject row : rows) {
						String mobil = row.getString("mobil");
						// Rows whose mobil is null or blank are skipped and not counted. Duplicate
						// numbers in the result are each posted.
						if (mobil != null && mobil.trim().length() > 0) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
							params.put("to", mobil.trim());
							params.put("text", message);
							// The response body is read fully and then discarded. An exception
							// stops the loop, so the rows before it have been sent, the count is
							// not shown, and the error dialog appears instead.
							IOUtil.readFully(IOUtil.doPost(new URL("https://legacy.example/sms/send.php"), params).getInputStream());
							sent++;
						}
					}
					GuiUtil.showInfo("SMS", String.format("Sendte SMS til %d mottakere", sent));
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
}
