/*
 * Grid-bag form whose getters turn free text into clean values: addresses are split on commas and
 * semicolons, trimmed, and empty entries dropped. The copy and blind-copy rows can be hidden, and
 * a hidden row reports no addresses even if text remains in it. Attachments are kept in a list
 * alongside a label showing their names, and the getter hands out that same list.
 */
package com.dx.mail;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Form for writing an e-mail: from, to, copy, blind copy (addresses separated by comma or
 * semicolon), subject, attachments and text. A Mail takes its content from here (Mail.configure).
 */
public class MailClient extends JPanel {

	private JTextField txtFrom = new JTextField(40);
	private JTextField txtTo = new JTextField(40);
	private JTextField txtCc = new JTextField(40);
	private JTextField txtBcc = new JTextField(40);
	private JTextField txtSubject = new JTextField(40);
	private JLabel lblAttachments = new JLabel();
	private JTextArea txtText = new JTextArea(15, 60);
	/**
	 * Label references are kept so setShowCc and setShowBcc can hide the whole row, not just the
	 * field.
	 */
	private JLabel lblCc;
	private JLabel lblBcc;
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public MailClient(String from) {
		super(new BorderLayout(0, 6));
		txtFrom.setText(from != null ? from : "");
		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, 0, "Fra", txtFrom);
		addRow(fields, 1, "Til", txtTo);
		lblCc = addRow(fields, 2, "Kopi", txtCc);
		lblBcc = addRow(fields, 3, "Blindkopi", txtBcc);
		addRow(fields, 4, "Emne", txtSubject);
		addRow(fields, 5, "Vedlegg", lblAttachments);
		add(fields, BorderLayout.NORTH);
		txtText.setLineWrap(true);
		txtText.setWrapStyleWord(true);
		add(new JScrollPane(txtText), BorderLayout.CENTER);
	}

	/**
	 * The label goes at the row start; the field goes in column 1 and takes all extra width. One
	 * constraints object is reused because GridBagLayout copies it on add.
	 */
	private JLabel addRow(JPanel panel, int row, String title, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 6);
		c.anchor = GridBagConstraints.WEST;
		JLabel label = new JLabel(title);
		panel.add(label, c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
		return label;
	}

	public void addTo(String address) {
		String text = txtTo.getText().trim();
		// Appends with a comma separator, or sets the address alone when the field is blank, e.g.
		// "a" then adding "b" gives "a, b".
		txtTo.setText(text.length() > 0 ? text + ", " + address : address);
	}

	public void addBcc(String address) {
		String text = txtBcc.getText().trim();
		txtBcc.setText(text.length() > 0 ? text + ", " + address : address);
	}

	public void setShowCc(boolean show) {
		lblCc.setVisible(show);
		txtCc.setVisible(show);
	}

	public void setShowBcc(boolean show) {
		lblBcc.setVisible(show);
		txtBcc.setVisible(show);
	}

	public void setSubject(String subject) {
		txtSubject.setText(subject);
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
		// List.toString gives [n1, n2] using Attachment.toString; the regex strips the outer
		// brackets, leaving n1, n2.
		lblAttachments.setText(attachments.toString().replaceAll("^\\[|\\]$", ""));
	}

	public String getFrom() {
		return txtFrom.getText().trim();
	}

	public List<String> getTo() {
		return split(txtTo.getText());
	}

	public List<String> getCc() {
		// A hidden row counts as empty, so text typed before hiding it is not returned.
		return txtCc.isVisible() ? split(txtCc.getText()) : new ArrayList<String>();
	}

	public List<String> getBcc() {
		return txtBcc.isVisible() ? split(txtBcc.getText()) : new ArrayList<String>();
	}

	public String getSubject() {
		return txtSubject.getText();
	}

	public String getText() {
		return txtText.getText();
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	private static List<String> split(String addresses) {
		List<String> list = new ArrayList<String>();
		// E.g. " a; ,b " splits into " a", " " and "b ", which yields [a, b].
		String[] parts = addresses.split("[,;]");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				list.add(parts[i].trim());
			}
		}
		return list;
	}
}
