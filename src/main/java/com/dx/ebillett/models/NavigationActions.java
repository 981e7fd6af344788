/*
 * loadActions builds one focus action per target through GenericAction.loadAction and binds it.
 * bind registers the action's accelerator in the component's WHEN_IN_FOCUSED_WINDOW input map
 * under the action's name, then maps that name to the action. As a result the key works whenever
 * the window has focus, not only when the component does.
 */
package com.dx.ebillett.models;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

// Keys of the sales window that move the keyboard focus to the shopping basket (F3) or the show list (F4).
public class NavigationActions {

	public static void loadActions(JComponent shoppingBasket, JComponent showList) {
		bind(GenericAction.loadAction(BasketAction.class, shoppingBasket), shoppingBasket);
		bind(GenericAction.loadAction(ShowListAction.class, showList), showList);
	}

	private static void bind(GenericAction action, JComponent component) {
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action.getName());
		component.getActionMap().put(action.getName(), action);
	}

	private static class FocusAction extends GenericAction {
		private JComponent target;

		/**
		 * The name doubles as the description. The key text, F3 or F4, is GenericAction's fourth
		 * argument, which bind reads back as the accelerator.
		 */
		FocusAction(String name, String key, JComponent target) {
			super(name, name, null, key);
			this.target = target;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			target.requestFocusInWindow();
		}
	}

	static class BasketAction extends FocusAction {
		BasketAction(JComponent target) {
			super("Gå til handlekurven", "F3", target);
		}
	}

	static class ShowListAction extends FocusAction {
		ShowListAction(JComponent target) {
			super("Gå til forestillingene", "F4", target);
		}
	}
}
