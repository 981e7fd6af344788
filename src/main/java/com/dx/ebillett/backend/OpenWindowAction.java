package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.event.ActionEvent;

// Menu item that opens a new window of the given class in the back office's desktop.
public class OpenWindowAction extends GenericAction {
	private Class<? extends DXInternalFrame> frameClass;

	public OpenWindowAction(String name, Class<? extends DXInternalFrame> frameClass) {
		super(name);
		this.frameClass = frameClass;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// frameClass needs an accessible no-argument constructor. Each click opens a new
			// 1200x700 window, and any reflection or constructor failure is shown as an error.
			frameClass.getDeclaredConstructor().newInstance().display(1200, 700, true);
		} catch (Exception ex) {
			GuiUtil.showError(ex);
		}
	}
}
