/*
 * Wraps a ProxyServer in a Swing panel with Start and Stop toolbar actions, a port field and a log
 * pane, and registers itself as the server's listener. Both buttons are disabled while a start or
 * stop is in progress, and the proxyStarted and proxyStopped callbacks set them again.
 */
package com.dx.net;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ProxyServerGui extends JPanel implements ProxyServerListener {
	private ProxyServer proxyServer;
	private JTextArea txtLogPane;
	private JTextField txtPort = new JTextField(5);
	private StartAction startAction;
	private StopAction stopAction;

	public ProxyServerGui() throws HeadlessException {
		proxyServer = new ProxyServer();
		// The field starts with the server's default port, 8888.
		txtPort.setText(String.valueOf(proxyServer.getPort()));
		setLayout(new BorderLayout());
		txtLogPane = new JTextArea();
		add(new JScrollPane(txtLogPane), BorderLayout.CENTER);
		txtLogPane.setEditable(false);
		JToolBar toolbar = new JToolBar();
		startAction = new StartAction();
		stopAction = new StopAction();
		toolbar.add(startAction);
		toolbar.add(stopAction);
		toolbar.add(txtPort);
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.NORTH);
		proxyServer.addListener(this);
	}

	@Override
	public void proxyStarted() {
		// Called from the proxy thread once the server socket is bound.
		stopAction.setEnabled(true);
		startAction.setEnabled(false);
	}

	@Override
	public void proxyStopped() {
		// Also reached when binding fails, so a failed start re-enables Start.
		stopAction.setEnabled(false);
		startAction.setEnabled(true);
	}

	@Override
	public void event(final String event) {
		// Events arrive on proxy threads, so the text area is changed on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String orig = txtLogPane.getText();
				// Newest events go first: existing text "A" plus event "B" gives "B\nA".
				if (orig.length() == 0)
					txtLogPane.setText(event);
				else
					txtLogPane.setText(String.format("%s\n%s", event, orig));
			}
		});
	}

	private class StartAction extends GenericAction {

		public StartAction() {
			super("Start", "Start proxy", ImageLoader.loadImageIcon("icons/16x16/3", "31.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// A non-numeric port such as abc throws NumberFormatException and shows an error
				// dialog without starting.
				Integer port = Integer.valueOf(txtPort.getText());
				proxyServer.setPort(port);
				stopAction.setEnabled(false);
				startAction.setEnabled(false);
				proxyServer.startProxy();
			} catch (NumberFormatException e1) {
				JOptionPane.showMessageDialog(ProxyServerGui.this, "Port må være et tall", "Feil i port", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private class StopAction extends GenericAction {

		public StopAction() {
			super("Stop", "Stop proxy", ImageLoader.loadImageIcon("icons/16x16/3", "42.png"));
			// Stop begins disabled since the proxy is not running yet.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stopAction.setEnabled(false);
			startAction.setEnabled(false);
			proxyServer.stopProxy();
		}
	}

	public static void main(String[] args) {
		JFrame frame = GuiUtil.createFrame(new ProxyServerGui(), 600, 400);
		frame.setTitle("Example EbillettProxy Server");
	}

}
