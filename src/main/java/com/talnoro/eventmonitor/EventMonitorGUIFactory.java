/*
 * Supplies, for one monitor type, a configuration editor per entry plus an icon path and display
 * name.
 */
package com.talnoro.eventmonitor;

public interface EventMonitorGUIFactory {

	EventMonitorConfigEditor createEditor(MonitorEntry entry);

	/**
	 * A path to an icon suitable to describe the type in a tree or panel
	 */
	String getIconPath();

	/**
	 * A human readable name for the type described by this entry
	 */
	String getDisplayType();
}
