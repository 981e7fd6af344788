package com.dx.efestival.accreditation;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Edits the properties of one kind of element on an accreditation card (the card designer holds one editor per kind).
public abstract class CardElementEditor extends JPanel {
	/**
	 * Insertion order is display order: each label, then its field, fill one grid row.
	 */
	private LinkedHashMap<String, JComponent> fields = new LinkedHashMap<String, JComponent>();

	protected CardElementEditor() {
		// Two columns, label and field, with any number of rows.
		setLayout(new GridLayout(0, 2, 4, 4));
		addField("x", "X (mm)", new JTextField("0"));
		addField("y", "Y (mm)", new JTextField("0"));
	}

	// what the designer calls this kind of element
	public abstract String getName();

	// the element type stored with the card design
	public abstract String getType();

	protected void addField(String key, String label, JComponent field) {
		fields.put(key, field);
		add(new JLabel(label));
		add(field);
	}

	// fills the fields from an element's properties
	public void load(Map<String, String> element) {
		for (Map.Entry<String, JComponent> entry : fields.entrySet()) {
			String value = element.get(entry.getKey());
			// A missing property empties a text field.
			if (entry.getValue() instanceof JTextField) {
				((JTextField) entry.getValue()).setText(value != null ? value : "");
			} else if (entry.getValue() instanceof javax.swing.JComboBox) {
				((javax.swing.JComboBox) entry.getValue()).setSelectedItem(value);
			}
		}
	}

	// writes the fields into an element's properties
	public void store(Map<String, String> element) {
		// type is written before the fields, so a field keyed type would replace it.
		element.put("type", getType());
		for (Map.Entry<String, JComponent> entry : fields.entrySet()) {
			JComponent field = entry.getValue();
			// Every field is either a text field or a combo box.
			Object value = field instanceof JTextField ? ((JTextField) field).getText() : ((javax.swing.JComboBox) field).getSelectedItem();
			// No selection is stored as an empty string, never as null.
			element.put(entry.getKey(), value != null ? value.toString() : "");
		}
	}
}
