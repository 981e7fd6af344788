package com.dx.ebillett.client;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Restarts the program: starts it again with the same Java command line (JVM options, class path, arguments) and ends this one.
 */
public class ClientRestartAction extends GenericAction {

	public ClientRestartAction() {
		super("Start på nytt", "Start programmet på nytt");
	}

	public void actionPerformed(ActionEvent e) {
		ArrayList<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// Carries this run's JVM options, e.g. -Xmx, over to the new process.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		String classPath = System.getProperty("java.class.path");
		// Holds the main class or jar followed by the program arguments; empty when the JVM does
		// not set it.
		String program = System.getProperty("sun.java.command", "");
		// started with -jar, the command begins with the jar's path (the class path), whose folders may hold spaces
		if (classPath.endsWith(".jar") && program.startsWith(classPath)) {
			command.add("-jar");
			command.add(classPath);
			program = program.substring(classPath.length()).trim();
		} else {
			command.add("-cp");
			command.add(classPath);
		}
		if (program.length() > 0) {
			// Split on single spaces, so an argument that itself contained a space arrives as
			// several.
			command.addAll(Arrays.asList(program.split(" ")));
		}
		try {
			new ProcessBuilder(command).inheritIO().start();
			// The new process is started before this one logs out and exits. If start fails, this
			// one keeps running.
			Connection.getInstance().disconnect(true);
		} catch (Exception e1) {
			MainFrame.showError("Kunne ikke starte på nytt: " + e1.getMessage(), "Start på nytt", e1);
		}
	}
}
