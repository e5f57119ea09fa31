/*
 * Wraps the shared AppPropertiesPanel as the configuration page named "Application", with category
 * 0.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

public class AppPropertiesConfigPage implements ConfigurationPage
{
	private final AppPropertiesPanel appPropertiesPanel;

	public AppPropertiesConfigPage(AppPropertiesPanel appPropertiesPanel)
	{
		this.appPropertiesPanel = appPropertiesPanel;
	}

	@Override
	public Component buildComponent()
	{
		JScrollPane scroll = new JScrollPane();
		// Each call wraps the same panel in a new scroll pane, and a Swing component has only one
		// parent, so an earlier pane loses the panel.
		scroll.getViewport().add(appPropertiesPanel);
		return scroll;
	}

	@Override
	public String getName()
	{
		return "Application";
	}
	
	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public int getOrderCategory()
	{
		return 0;
	}
}
