package com.talnoro.a3.a3utils.configurator.gui;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Wraps the caller's list without copying it, so indexes match the list held by
 * ConfigurationNavigationPanel. It fires no change events, so the list must not be changed after
 * it is shown.
 */
public class ConfigurationPageListModel
    extends AbstractListModel
{
    private final List<ConfigurationPage> configPages;

    /**
     * Public constructor.
     *
     * @param configPages The configuration pages to represent.
     */
    public ConfigurationPageListModel(List<ConfigurationPage> configPages)
    {
       this.configPages = configPages;
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index)
    {
        return configPages.get(index);
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize()
    {
        return configPages.size();
    }
}
