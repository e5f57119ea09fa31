/*
 * Controls a window that displays a tag data store, and removes it when asked.
 */
package com.talnoro.tags;

public interface TagFrameProvider {
	/**
	 * shows the tag display frame
	 * @param alwaysShow - if true, will always show the tag frame, else only if the preference is set
	 */
	void showFrame(boolean alwaysShow);

	/**
	 * remove the tag display frame if it exists
	 */
	void dispose();
}
