package com.talnoro.a3.a3utils.configurator;

/**
 * Interface describing a listener to an configurable element
 */
public interface ConfigurableElementListener {

	/**
	 * Called when the configurable element changes
	 */
	void elementChanged();
}
