/*
 * Builds a vertical list from a CategorySelectionPanelModel: each category gets a bold title
 * followed by one flat button per action. Clicking a button runs its action and marks it as the
 * chosen one in bold, and the first button created starts out chosen.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Side panel listing categories with the actions of each as flat buttons; the chosen button is
 * shown bold.
 */
public class CategorySelectionPanel extends JPanel {

	/**
	 * The button shown bold; null until the first action button is created.
	 */
	private JButton selected;

	public CategorySelectionPanel(CategorySelectionPanelModel model) {
		super(new BorderLayout());
		setBackground(Color.white);
		JPanel list = new JPanel();
		list.setOpaque(false);
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		list.setBorder(new EmptyBorder(6, 6, 6, 6));
		for (int c = 0; c < model.getCategories(); c++) {
			JLabel title = new JLabel(model.getCategory(c));
			title.setFont(title.getFont().deriveFont(Font.BOLD));
			// Every title but the first gets 10 pixels of space above it to separate the groups.
			title.setBorder(new EmptyBorder(c > 0 ? 10 : 0, 0, 4, 0));
			title.setAlignmentX(Component.LEFT_ALIGNMENT);
			list.add(title);
			for (int i = 0; i < model.getActions(c); i++) {
				final JButton button = new JButton(model.getAction(c, i));
				button.setBorderPainted(false);
				button.setContentAreaFilled(false);
				button.setFocusPainted(false);
				button.setHorizontalAlignment(JButton.LEFT);
				button.setAlignmentX(Component.LEFT_ALIGNMENT);
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						select(button);
					}
				});
				list.add(button);
				// Only the first button of the whole list is selected here; categories without
				// actions add no button, so with no actions at all nothing is selected.
				if (selected == null) {
					select(button);
				}
			}
		}
		list.add(Box.createVerticalGlue());
		// Placed at NORTH so the list keeps its preferred height at the top instead of stretching.
		add(list, BorderLayout.NORTH);
	}

	private void select(JButton button) {
		if (selected != null) {
			// The previous button goes back to plain before the new one turns bold, so at most one
			// button is bold.
			selected.setFont(selected.getFont().deriveFont(Font.PLAIN));
		}
		selected = button;
		button.setFont(button.getFont().deriveFont(Font.BOLD));
	}
}
