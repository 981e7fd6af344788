/*
 * Shows HTML produced from Velocity templates and turns clicks on links into calls of registered
 * LinkListeners. Callers register listeners and add context objects, then call parse, which loads
 * the template, renders it with the shared engine and the panel's context, and shows the result
 * from the top. Hover and click events on links are split into a name and arguments and sent to
 * the listener registered under that name; links with unknown names do nothing.
 */
package com.dx.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;

/**
 * Read-only HTML view whose links run registered actions: a link written
 * <code>&lt;a href="name?arg1&amp;arg2"&gt;</code> calls the LinkListener registered under "name"
 * with the arguments. parse() fills the view from a Velocity template (a class path resource or
 * file) with the objects given by addContext.
 */
public class HtmlPanel extends JEditorPane implements HyperlinkListener {

	/**
	 * One engine for all panels, created on first use by getEngine.
	 */
	private static VelocityEngine engine;
	private HashMap<String, LinkListener> actions = new HashMap<String, LinkListener>();
	/**
	 * Objects added here stay for every later parse of this panel.
	 */
	private VelocityContext context = new VelocityContext();

	public HtmlPanel() {
		setContentType("text/html");
		setEditable(false);
		addHyperlinkListener(this);
	}

	public void registerAction(String name, LinkListener listener) {
		actions.put(name, listener);
	}

	public void addContext(String name, Object value) {
		context.put(name, value);
	}

	public void parse(String template) throws IOException {
		// The class loader takes resource names without a leading slash, so one is removed:
		// "/t/page.vm" is looked up as "t/page.vm".
		InputStream in = HtmlPanel.class.getClassLoader().getResourceAsStream(template.startsWith("/") ? template.substring(1) : template);
		if (in == null) {
			if (!new File(template).exists()) {
				throw new FileNotFoundException(template);
			}
			in = new FileInputStream(template);
		}
		StringWriter out = new StringWriter();
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			getEngine().evaluate(context, out, template, reader);
		} finally {
			reader.close();
		}
		setText(out.toString());
		// Moves the caret to the start so the view shows the top of the new page.
		setCaretPosition(0);
	}

	private static synchronized VelocityEngine getEngine() {
		if (engine == null) {
			engine = new VelocityEngine();
			// Velocity's log output is switched off by naming its no-op log class.
			engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
			engine.init();
		}
		return engine;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		String link = e.getDescription();
		if (link == null) {
			return;
		}
		int q = link.indexOf('?');
		String name = q < 0 ? link : link.substring(0, q);
		// For "edit?12&3" the name is "edit" and the args are "12" and "3"; with no '?' the args
		// are empty, and "edit?" gives one empty argument.
		String[] args = q < 0 ? new String[0] : link.substring(q + 1).split("&");
		LinkListener listener = actions.get(name);
		if (listener == null) {
			return;
		}
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			listener.activated(name, args);
		} else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			setToolTipText(listener.getDescription(args));
		} else {
			// Other events, such as leaving the link, clear the tool tip.
			setToolTipText(null);
		}
	}
}
