package com.talnoro.a3.a3utils.configurator;

/**
 * Description of an element which configures itself (e.g. plugin or plugin
 * repository) using a dialog. This can provide hooks so that a dependent object
 * can listen to the configurations of this.
 */
public interface ConfigurableElement {

	/**
	 * Adds a listener to detect changes
	 */
	void addConfigurableElementListener(ConfigurableElementListener l);

	/**
	 * Removes a listener
	 */
	void removeConfigurableElementListener(ConfigurableElementListener l);

	/**
	 * Releases any resources or listeners held by this element.
	 */
	void dispose();
}
