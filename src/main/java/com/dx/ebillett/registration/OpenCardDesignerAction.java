/*
 * Builds the card designer window. actionPerformed loads the partner's saved design and turns each
 * non-empty line into an element map with decode. It shows the elements in a list beside a scaled
 * preview and a card panel holding one editor per element type. Buttons create an element through
 * an editor, copy editor changes back into the selected element, remove it, or save it. Saving
 * encodes all elements one per line, inserts a new kortdesign row and then deletes the partner's
 * other rows. The shared list model is what the preview, the buttons and saving all read.
 */
package com.dx.ebillett.registration;

import com.dx.common.GenericAction;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.accreditation.CardElementEditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Opens the designer of the partner's accreditation card: elements (text, fields, images,
 * boxes, QR code) placed in mm on an 86 x 54 mm card, edited with the given editors and
 * stored in the table kortdesign, one element per line.
 */
public class OpenCardDesignerAction extends GenericAction {

	private static final int SCALE = 5; // pixels per mm in the preview

	/**
	 * Each editor's getType is both the name of its card in the editor panel and the value
	 * editorFor matches against an element's type.
	 */
	private ArrayList<CardElementEditor> editors;

	public OpenCardDesignerAction(ArrayList<CardElementEditor> editors) {
		super("Kortdesigner", "Design akkrediteringskortet");
		this.editors = editors;
	}

	public void actionPerformed(ActionEvent e) {
		final DefaultListModel elements = new DefaultListModel();
		final long partnerID = Connection.getInstance().getPartner().getPartnerID();
		ResultSet rs = null;
		try {
			// Only the first row returned is read; a successful save leaves a single row per
			// partner.
			rs = Database.query("select design from kortdesign where partner_id = ?", partnerID);
			// A partner with no row, or with a null design, starts with an empty list.
			if (rs.next() && rs.getString(1) != null) {
				String[] lines = rs.getString(1).split("\n");
				for (int i = 0; i < lines.length; i++) {
					if (lines[i].length() > 0) {
						elements.addElement(decode(lines[i]));
					}
				}
			}
		} catch (Exception e1) {
			// A load or decode failure, including a malformed escape in a line, opens no window;
			// the finally block still releases the result set.
			MainFrame.showError("Kunne ikke hente kortdesignet: " + e1.getMessage(), "Kortdesigner", e1);
			return;
		} finally {
			Database.release(rs);
		}

		final DXInternalFrame frame = new DXInternalFrame("Kortdesigner");
		final JList list = new JList(elements);
		list.setFixedCellWidth(160);
		final JComponent preview = new JComponent() {
			protected void paintComponent(Graphics g) {
				g.setColor(Color.white);
				// 86 × 54 mm at 5 pixels per mm gives a 430 × 270 pixel card.
				g.fillRect(0, 0, 86 * SCALE, 54 * SCALE);
				g.setColor(Color.gray);
				g.drawRect(0, 0, 86 * SCALE, 54 * SCALE);
				for (int i = 0; i < elements.size(); i++) {
					// Elements are painted in list order, so later elements are drawn over earlier
					// ones.
					paintElement(g, (Map<String, String>) elements.get(i));
				}
			}
		};
		// 20 extra pixels each way give a 450 × 290 preview.
		preview.setPreferredSize(new Dimension(86 * SCALE + 20, 54 * SCALE + 20));

		final CardLayout cards = new CardLayout();
		final JPanel pnlEditors = new JPanel(cards);
		JPanel pnlNew = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < editors.size(); i++) {
			final CardElementEditor editor = editors.get(i);
			// Cards are keyed by type, so cards.show with an element's type switches to its
			// editor.
			pnlEditors.add(editor, editor.getType());
			pnlNew.add(new JButton(new AbstractAction("Ny " + editor.getName().toLowerCase()) {
				public void actionPerformed(ActionEvent e) {
					Map<String, String> element = newElement();
					// The new element takes its properties from the editor's current fields.
					// Selecting it then fires the selection listener, which loads it back into the
					// same editor.
					editor.store(element);
					elements.addElement(element);
					list.setSelectedIndex(elements.size() - 1);
					preview.repaint();
				}
			}));
		}
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Map<String, String> element = (Map<String, String>) list.getSelectedValue();
				// An element whose type has no editor leaves the editor panel unchanged.
				CardElementEditor editor = element != null ? editorFor(element.get("type")) : null;
				if (editor != null) {
					editor.load(element);
					cards.show(pnlEditors, editor.getType());
				}
			}
		});
		pnlNew.add(new JButton(new AbstractAction("Bruk") {
			public void actionPerformed(ActionEvent e) {
				Map<String, String> element = (Map<String, String>) list.getSelectedValue();
				if (element != null) {
					// store writes the editor's fields into the selected map in place, so the list
					// label and the preview are repainted to show the change.
					editorFor(element.get("type")).store(element);
					list.repaint();
					preview.repaint();
				}
			}
		}));
		pnlNew.add(new JButton(new AbstractAction("Fjern") {
			public void actionPerformed(ActionEvent e) {
				if (list.getSelectedIndex() >= 0) {
					// Removes by index from the shared model; the preview then redraws without the
					// element.
					elements.remove(list.getSelectedIndex());
					preview.repaint();
				}
			}
		}));
		JButton btnSave = new JButton("Lagre");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					StringBuffer design = new StringBuffer();
					for (int i = 0; i < elements.size(); i++) {
						// Every line ends with a newline; on load, split drops the trailing empty
						// piece and empty lines are skipped.
						design.append(encode((Map<String, String>) elements.get(i))).append("\n");
					}
					// The new design is inserted before the old rows are deleted, using the value
					// Database.execute returns as the id to keep. If the insert fails, the old
					// design stays as it was.
					long id = Database.execute("insert into kortdesign (partner_id, design) values (?, ?)", partnerID, design.toString());
					Database.execute("delete from kortdesign where partner_id = ? and id <> ?", partnerID, id);
					MainFrame.showInfo("Kortdesignet er lagret", "Kortdesigner");
				} catch (Exception e1) {
					MainFrame.showError("Kunne ikke lagre kortdesignet: " + e1.getMessage(), "Kortdesigner", e1);
				}
			}
		});
		pnlNew.add(btnSave);

		frame.getContentPane().add(new JScrollPane(list), BorderLayout.WEST);
		frame.getContentPane().add(preview, BorderLayout.CENTER);
		JPanel pnlEast = new JPanel(new BorderLayout());
		pnlEast.add(pnlEditors, BorderLayout.NORTH);
		frame.getContentPane().add(pnlEast, BorderLayout.EAST);
		frame.getContentPane().add(pnlNew, BorderLayout.SOUTH);
		frame.setSize(1000, 450);
		frame.display();
	}

	/**
	 * Linear search by type. It returns null when no editor matches, including for a null type.
	 */
	private CardElementEditor editorFor(String type) {
		for (int i = 0; i < editors.size(); i++) {
			if (editors.get(i).getType().equals(type)) {
				return editors.get(i);
			}
		}
		return null;
	}

	private static void paintElement(Graphics g, Map<String, String> element) {
		// Positions are whole millimetres scaled by SCALE, so x = 10 draws at 50 px. Missing or
		// non-numeric values count as 0 through number.
		int x = number(element.get("x")) * SCALE;
		int y = number(element.get("y")) * SCALE;
		String type = element.get("type");
		g.setColor(Color.black);
		if ("box".equals(type)) {
			try {
				// Color.decode parses color text such as #FF0000. A missing or unparsable value is
				// swallowed, leaving black, and the box is still drawn.
				g.setColor(Color.decode(element.get("color")));
			} catch (Exception e) {
			}
			g.fillRect(x, y, number(element.get("width")) * SCALE, number(element.get("height")) * SCALE);
		} else if ("image".equals(type)) {
			g.drawRect(x, y, number(element.get("width")) * SCALE, number(element.get("height")) * SCALE);
			g.drawString("Bilde", x + 3, y + 14);
		} else if ("qrcode".equals(type)) {
			// A QR element is a square whose side is its size in millimetres.
			g.drawRect(x, y, number(element.get("size")) * SCALE, number(element.get("size")) * SCALE);
			g.drawString("QR", x + 3, y + 14);
		} else {
			// Every type other than box, image and qrcode lands here. The font size is size ×
			// SCALE / 3 pixels, so size 6 gives 10 px.
			g.setFont(g.getFont().deriveFont(Font.PLAIN, number(element.get("size")) * SCALE / 3f));
			// Types other than text show their variable in brackets, so variable v appears as [v].
			String text = "text".equals(type) ? element.get("text") : "[" + element.get("variable") + "]";
			// The baseline is placed one ascent below y, so the top of the text sits at the
			// element's y.
			g.drawString(text != null ? text : "", x, y + g.getFontMetrics().getAscent());
		}
	}

	private static int number(String value) {
		try {
			// trim allows surrounding spaces. Null, empty or non-integer text such as 2.5 gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String encode(Map<String, String> element) throws Exception {
		StringBuffer line = new StringBuffer();
		for (Map.Entry<String, String> entry : element.entrySet()) {
			// Keys and values are URL-encoded in UTF-8, so &, = and line breaks inside a value
			// cannot split a pair or a line. Pairs follow the map's insertion order.
			line.append(line.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return line.toString();
	}

	// an element's properties, shown in the list by type and place
	private static Map<String, String> newElement() {
		// LinkedHashMap keeps properties in the order they were put, which encode follows. A map
		// without x and y shows as "box (null, null)".
		return new LinkedHashMap<String, String>() {
			public String toString() {
				return get("type") + " (" + get("x") + ", " + get("y") + ")";
			}
		};
	}

	private static Map<String, String> decode(String line) throws Exception {
		Map<String, String> element = newElement();
		String[] pairs = line.split("&");
		for (int i = 0; i < pairs.length; i++) {
			// Splitting at the first = only keeps any later = in the value. A piece with no = gets
			// an empty value.
			String[] pair = pairs[i].split("=", 2);
			element.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		return element;
	}
}
