/*
 * Describes an entry held in a container of monitors, identified by an id that is unique in that
 * container. Its enabled flag and its validity can be queried, any problems are exposed through a
 * ProblemsModel, and saveState writes the entry's state into a Config.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;
import com.talnoro.problems.ProblemsModel;

public interface MonitorEntry {
	/**
	 * Each entry has an ID.  This must be unique within the container.
	 */
	public String getId();
	
	/**
	 * 
	 * @return whether the entry should be enabled by default
	 */
	public boolean isEnabled();
	
	/**
	 * Set whether this entry should be enabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Whether this entry is valid.  If not problems are available from getProblems().
	 */
	public boolean isValid();
	
	/**
	 * Model of current problems.
	 */
	public ProblemsModel getProblems();
	
	/**
	 * Whether the entry was added on the fly - may be transient (not saved).
	 */
	public boolean isAdHoc();
	
	/**
	 * Save state of entry to configuration.
	 * @param config
	 */
	public void saveState(Config config);
}
