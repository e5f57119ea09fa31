package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

import javax.swing.JPanel;

/**
 * Controls the display of the GUI that configures an event monitor.
 */
public interface EventMonitorConfigEditor {

	/**
	 * Restore the state of this editor
	 */
	void restoreState(Config config);

	/**
	 * Lay out the configuration of the event monitor inside the given panel.
	 * 
	 * @param main
	 *            the panel to layout the configuration inside.
	 */
	void layoutPanel(JPanel main);

}
