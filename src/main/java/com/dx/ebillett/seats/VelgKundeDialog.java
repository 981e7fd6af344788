/*
 * Modal dialog that lists the partner's customers whose name contains the search text, reloading
 * from the database on each edit of the search field. In choose mode it adds an e-mail checkbox
 * and a Velg button, and a double click on a row acts like Velg. The caller opens it with display,
 * which blocks until the dialog is disposed, then reads getKunde and sendEmail. Adding a customer
 * stores it and puts its name in the search field, which reloads the list to show the new
 * customer.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// The partner's credit customers (kunde): search, add, and in choose mode pick the customer of a credit sale.
public class VelgKundeDialog extends JDialog implements ActionListener {

	/**
	 * Fixed at construction. It decides the title, the extra controls, the close button's text and
	 * whether a double click picks a row.
	 */
	private final boolean choose;
	private final DefaultListModel<Kunde> listModel = new DefaultListModel<Kunde>();
	private final JList<Kunde> list = new JList<Kunde>(listModel);
	private final JTextField search = new JTextField(20);
	private final JCheckBox chkEmail = new JCheckBox("Send billettene på epost");
	private final JButton btnNew = new JButton("Ny kunde");
	private final JButton btnChoose = new JButton("Velg");
	private final JButton btnClose;
	/**
	 * The result of the dialog. It is null unless Velg was used with a row selected. Lukk or
	 * Avbryt sets it back to null.
	 */
	private Kunde kunde;

	public VelgKundeDialog(boolean choose) {
		super(MainFrame.getMainFrame(), choose ? "Velg kunde" : "Kunder", true);
		this.choose = choose;
		btnClose = new JButton(choose ? "Avbryt" : "Lukk");
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Søk"));
		top.add(search);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (choose) {
			buttons.add(chkEmail);
		}
		buttons.add(btnNew);
		if (choose) {
			buttons.add(btnChoose);
		}
		buttons.add(btnClose);
		btnNew.addActionListener(this);
		btnChoose.addActionListener(this);
		btnClose.addActionListener(this);
		// Every insert or removal in the search field runs a new query, so typing a name runs one
		// query per keystroke.
		search.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				load();
			}

			public void removeUpdate(DocumentEvent e) {
				load();
			}

			public void changedUpdate(DocumentEvent e) {
				load();
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && VelgKundeDialog.this.choose) {
					actionPerformed(new ActionEvent(btnChoose, 0, null));
				}
			}
		});
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		load();
	}

	/**
	 * Matches with a LIKE pattern made of the trimmed search text between percent signs, so an
	 * empty search lists all of the partner's customers, sorted by name. The list is cleared only
	 * after the query succeeds, so on an error the old entries stay.
	 */
	private void load() {
		try {
			List<Kunde> kunder = DataObject.load(Kunde.class, "select * from kunde where partner_id = ? and navn like ? order by navn", Connection.getInstance().getPartner().getPartnerID(),
					"%" + search.getText().trim() + "%");
			listModel.clear();
			for (Kunde k : kunder) {
				listModel.addElement(k);
			}
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnNew) {
			JTextField navn = new JTextField(20);
			JTextField epost = new JTextField(20);
			JTextField telefon = new JTextField(12);
			JPanel p = new JPanel(new GridLayout(3, 2, 4, 4));
			p.add(new JLabel("Navn"));
			p.add(navn);
			p.add(new JLabel("Epost"));
			p.add(epost);
			p.add(new JLabel("Telefon"));
			p.add(telefon);
			// A customer is created only when OK is pressed and the trimmed name is not empty.
			// Otherwise the input is dropped without a message.
			if (JOptionPane.showConfirmDialog(this, p, "Ny kunde", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && navn.getText().trim().length() > 0) {
				try {
					DataObject.create(Kunde.class, Connection.getInstance().getPartner().getPartnerID(), navn.getText().trim(), epost.getText().trim(), telefon.getText().trim());
					// Setting the search text fires the document listener, which reloads the list
					// filtered to the new name.
					search.setText(navn.getText().trim());
				} catch (Exception ex) {
					GuiUtil.showError(ex);
				}
			}
		} else if (e.getSource() == btnChoose) {
			// With no row selected, the dialog stays open.
			kunde = list.getSelectedValue();
			if (kunde != null) {
				dispose();
			}
		} else {
			// Any other source, which is the close or cancel button, clears the choice so the
			// caller sees null.
			kunde = null;
			dispose();
		}
	}

	/**
	 * Because the dialog is modal, setVisible blocks until dispose is called.
	 */
	public void display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}

	public Kunde getKunde() {
		return kunde;
	}

	public boolean sendEmail() {
		return chkEmail.isSelected();
	}
}
