/*
 * Edits this machine's local settings in one OK/Cancel dialog: ticket printer, proxy and login
 * server. Each field starts from the stored value or its default. The values are written back
 * through Settings only on OK.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The local setup of this machine (settings.xml): ticket printer, proxy and login server.
 */
public class SetupAction extends GenericAction {

	public SetupAction() {
		super("Oppsett", "Oppsett av denne maskinen", ImageLoader.loadImageIcon("dx", "setup.png"));
	}

	public void actionPerformed(ActionEvent e) {
		Settings settings = Settings.getInstance();
		// Null flavor and attributes list every print service the system knows.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] printers = new String[services.length];
		for (int i = 0; i < services.length; i++) {
			printers[i] = services[i].getName();
		}
		JComboBox printer = new JComboBox(printers);
		// Editable, so a printer name missing from the list can be typed in.
		printer.setEditable(true);
		// A stored name that is not in the list still shows, because the combo box is editable.
		printer.setSelectedItem(settings.getValue("printer-name", ""));
		JTextField proxy = new JTextField(settings.getValue("proxy", ""), 25);
		JTextField loginHost = new JTextField(settings.getValue("loginHost", "https://admgw.tickets.example"), 25);

		JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
		panel.add(new JLabel("Billettskriver"));
		panel.add(printer);
		panel.add(new JLabel("Proxy (vert:port)"));
		panel.add(proxy);
		panel.add(new JLabel("Innloggingstjener"));
		panel.add(loginHost);

		// Cancel or closing the dialog leaves every setting as it was.
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), panel, "Oppsett", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		Object selected = printer.getSelectedItem();
		// A null selection is stored as an empty name.
		settings.setValue("printer-name", selected != null ? selected.toString() : "");
		// Values are trimmed, so an entry of only spaces is saved as "".
		settings.setValue("proxy", proxy.getText().trim());
		settings.setValue("loginHost", loginHost.getText().trim());
	}
}
