/*
 * A3GUIPane in which every override is a no-op: nothing is saved, restored, enabled, listened to
 * or displayed.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

public class DefaultGUIPane extends A3GUIPane {

	public DefaultGUIPane(TagSupport ts) {
		super(ts);
	}

	@Override
	public void saveState(Config config) {
		// Do nothing here.
	}

	public void onChanged(MapChangeListener.Change capturedChange) {
		// Do nothing here.		
	}

	/**
	 * Leaves the supplied message unchanged.
	 */
	@Override
	public void getMessage(Message message) {
	}

	@Override
	public void restoreState(Config config) {
		// Do nothing here.
	}

	@Override
	public void setEnabled(boolean enable) {
		// Do nothing here.
	}

	@Override
	public void setListeners(ListenerFactory listenerFactory) {
		// Do nothing here.
	}

	@Override
	public void setMessage(Message msg) {
		// Do nothing here.
	}

}
