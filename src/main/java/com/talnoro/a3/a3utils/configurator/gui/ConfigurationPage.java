package com.talnoro.a3.a3utils.configurator.gui;

import java.awt.Component;

/**
 * A page shown in the configurator; its name serves both as the list label and as the card key.
 */
public interface ConfigurationPage {

	/**
	 * 
	 * @return The name of the page that will be displayed in the 'layer pane'
	 */
	String getName();
	/**
	 * 
	 * @return Swing component for the page
	 */
	Component buildComponent();
	
	/**
	 * 
	 * @return the order category for the page, in combination with name this determines the sort
	 * order. can be {@link ConfigurationNavigationPanel#MAIN_ORDER_CATEGORY} or
	 *  {@link ConfigurationNavigationPanel#PLUGIN_ORDER_CATEGORY}  
	 */
	int getOrderCategory();
}
