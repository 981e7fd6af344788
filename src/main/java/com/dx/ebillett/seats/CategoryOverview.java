/*
 * A flow-layout panel that registers with the shared show-selection funnel and rebuilds its
 * buttons on each show selection. There is one button per price category of that show, labelled
 * with a 1-based number, the text and the formatted price. A click calls choose, which changes the
 * category of a selected basket row of the same show. Only when there is no such row does choose
 * add one ticket on a background thread, warning when the basket update reports false.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

// The price categories of the chosen show as buttons: a click changes the category of the chosen
// basket row of that show, or else puts one ticket of the category into the basket.
public class CategoryOverview extends JPanel implements ShowSelectionListener {

	public CategoryOverview() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		setBackground(Color.white);
		ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
	}

	public void showSelected(Object source, final Show show) {
		// The old buttons go first, so a null show or a failed load leaves the panel empty.
		removeAll();
		try {
			List<Category> categories = show != null ? InternalModel.getInstance().getCategories(show, false) : null;
			for (int i = 0; categories != null && i < categories.size(); i++) {
				final Category c = categories.get(i);
				JButton b = new JButton((i + 1) + ": " + c.getTekst() + " " + TextUtil.format(c.getPrice()) + ",-");
				// Clicking a button therefore does not take keyboard focus from where it was.
				b.setFocusable(false);
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						choose(show, c);
					}
				});
				add(b);
			}
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
		// The children changed after layout, so the panel must be laid out and painted again.
		revalidate();
		repaint();
	}

	/**
	 * Only the first selected row of the same show is changed, and then the method returns without
	 * adding a ticket.
	 */
	public static void choose(Show show, final Category c) {
		final ShoppingBasket basket = ShoppingBasket.getInstance();
		for (int i = 0; i < basket.getRowCount(); i++) {
			if (basket.getEntry(i).selected && show.equals(basket.getShow(i))) {
				basket.changeCategory(i, c);
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The basket update runs off the event thread, and a false result is reported
					// as too few free seats.
					if (!basket.update(c, 1)) {
						MainFrame.showWarning("Det er ikke nok ledige plasser", "Ikke plass");
					}
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
}
