/*
 * Shades odd-numbered rows of a table view in two places. Cell renderers wrapped at construction
 * colour the rows that exist, and the viewport's own painting fills the empty space below the
 * table with the same alternation. Both use the STRIPE colour and row-index parity, so the pattern
 * carries on past the last row. Only a JTable view is affected; any other view just gets a white
 * viewport.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;

/**
 * Scroll pane that shows a table with every other row shaded; the stripes go on below the last row
 * to the bottom of the view.
 */
public class StripedScrollPane extends JScrollPane {

	private static final Color STRIPE = new Color(238, 242, 248);

	public StripedScrollPane(Component view) {
		super(view);
		getViewport().setBackground(Color.white);
		if (view instanceof JTable) {
			JTable table = (JTable) view;
			// Only the renderers found for these three classes are wrapped; a column class with
			// its own separately registered renderer keeps it unwrapped.
			Class<?>[] types = { Object.class, Number.class, Date.class };
			for (int i = 0; i < types.length; i++) {
				TableCellRenderer renderer = table.getDefaultRenderer(types[i]);
				if (renderer != null) {
					table.setDefaultRenderer(types[i], new StripedRenderer(renderer));
				}
			}
		}
	}

	protected JViewport createViewport() {
		return new JViewport() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (getView() instanceof JTable) {
					JTable table = (JTable) getView();
					int height = table.getRowHeight();
					// y starts at the table's bottom edge in viewport coordinates, e.g. a
					// 400-pixel table scrolled by 100 gives 300. Row numbering continues from
					// getRowCount so the parity matches the rows above.
					int y = table.getHeight() - getViewPosition().y;
					for (int row = table.getRowCount(); y < getHeight(); row++, y += height) {
						if (row % 2 == 1) {
							g.setColor(STRIPE);
							g.fillRect(0, y, getWidth(), height);
						}
					}
				}
			}
		};
	}

	private static class StripedRenderer implements TableCellRenderer {
		private TableCellRenderer renderer;

		StripedRenderer(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Selected cells keep the renderer's selection colour. For the others, the background
			// is assigned for both parities because the returned component may be reused for the
			// next cell.
			if (!isSelected) {
				c.setBackground(row % 2 == 1 ? STRIPE : table.getBackground());
			}
			return c;
		}
	}
}
