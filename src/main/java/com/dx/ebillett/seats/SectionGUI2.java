/*
 * Shows the seat map for one show. select loads the show's seat data through SalModel on a
 * background thread, then rebuilds the panel on the event thread with a message, one SectionPanel,
 * or one tab per section. On SalModel and shopping basket changes it only repaints, since the
 * panels read statuses while painting.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.SalModelListener;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// The seat map of the chosen show: one SectionPanel per hall section (tabs when there are several).
public class SectionGUI2 extends JPanel implements SalModelListener, ShoppingBasketListener {

	private final ShowList showList;
	/**
	 * The show last requested; compared in select to drop results of earlier requests.
	 */
	private Show show;

	public SectionGUI2(ShowList showList) {
		super(new BorderLayout());
		this.showList = showList;
		setBackground(Color.white);
		SalModel.getInstance().addModelListener(this);
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
	}

	public Show getShow() {
		return show;
	}

	public void select(final Show show) {
		this.show = show;
		new Thread(new Runnable() {
			public void run() {
				try {
					SalModel.getInstance().select(show);
				} catch (Exception e) {
					// A failed load is reported, but build still runs with whatever sections
					// SalModel returns.
					GuiUtil.showError(e);
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// If another show was picked while this load ran, the field has moved on
						// and this result is skipped, e.g. select(A) then select(B) before A
						// finishes builds only for B.
						if (show == SectionGUI2.this.show) {
							build();
						}
					}
				});
			}
		}).start();
	}

	private void build() {
		// Old content is removed before the new is added; revalidate and repaint below are needed
		// because components change after the panel is shown.
		removeAll();
		List<Section> sections = show != null ? SalModel.getInstance().getSections(show) : null;
		if (sections == null || sections.size() == 0) {
			// A null show gets a prompt; a show with no sections is treated as having no numbered
			// seats.
			String text = show == null ? "Velg en forestilling" : "Forestillingen har ikke nummererte plasser: velg kategori og antall";
			add(new JLabel(text, SwingConstants.CENTER));
		} else if (sections.size() == 1) {
			add(new SectionPanel(SalModel.getInstance().getModel(sections.get(0))));
		} else {
			JTabbedPane tabs = new JTabbedPane();
			for (int i = 0; i < sections.size(); i++) {
				Section s = sections.get(i);
				tabs.addTab(s.getDescription(), new SectionPanel(SalModel.getInstance().getModel(s)));
			}
			add(tabs);
		}
		revalidate();
		repaint();
		// Focus goes back to the show list after every rebuild.
		showList.requestFocusInWindow();
	}

	public void seatsChanged(Show show, List<Seat> seats) {
		repaint();
	}

	public void shoppingBasketChanged(Show show, List<Seat> changed) {
		repaint();
	}
}
