/*
 * A Swing base panel that saves and restores its state under the fixed config name
 * "consumerConfig", and hands out listeners that turn any user edit into one notification.
 * Subclasses attach the listeners from the create methods to their controls. Any text change,
 * selection, action, table or list change then calls fireConfigEdited. Code registered on this
 * panel for CONFIG_EDITED_PROPERTY is told about every edit, so it does not have to watch each
 * control itself.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.XMLObject;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.ComponentEnabler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Base class for a configuration panel. Edits made through the listeners
 * created by this class are reported as a "configEdited" property change.
 */
public abstract class A3ConfigPanel
	extends JPanel
	implements XMLObject, ComponentEnabler, MapChangeListener
{
	public static final String CONFIG_EDITED_PROPERTY = "configEdited";
	public static final String CONFIG_CONSUMER_CONFIG = "consumerConfig";
	
	private ItemListener          m_itemListener;
	private DocumentListener      m_documentListener;
	private ActionListener        m_actionListener;
	private ChangeListener        m_changeListener;
	private TableModelListener    m_tableListener;
	private ListDataListener      m_listListener;
	private PropertyChangeListener m_propertyListener;
		
	@Override
	public Config saveState(Config config)
	{
		// Only the name is stamped here, and the same config object is returned. A config written
		// this way is the only kind that restoreState below will accept.
		config.setName(CONFIG_CONSUMER_CONFIG);
		return config;
	}
	
	@Override
	public void restoreState(Config config)
		throws ConfigException
	{
		// A config with any other name is rejected with a ConfigException, so a config made for a
		// different panel is never read as this one. The comparison calls getName() on the config,
		// so a config with no name fails here before any state is read.
		if (!config.getName().equals(CONFIG_CONSUMER_CONFIG))
		{
			throw new ConfigException("The config name is incorrect for the consumer config - expected \"" + CONFIG_CONSUMER_CONFIG + "\", found \"" + config.getName() + "\".");
		}
	}
	
	protected void fireConfigEdited()
	{
		// PropertyChangeSupport skips events whose old and new values are equal. Passing true and
		// false, which always differ, makes every call reach the listeners, even for repeated
		// edits.
		firePropertyChange(
				CONFIG_EDITED_PROPERTY, true, false);	}

	
	protected ItemListener createItemListener()
	{
		// The listener is built on first request and then reused, so one instance can be added to
		// many controls. Every create method in this class follows this lazy, cached pattern.
		if(m_itemListener==null)
			m_itemListener = new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent e) {
					fireConfigEdited();
				}				
			};
		return m_itemListener;
	}

	protected ListDataListener createListDataListener() {
		if(m_listListener == null)
		{
			// Every list change, whether an add, a removal or a content change, counts as an edit.
			m_listListener = new ListDataListener() {
				@Override
				public void contentsChanged(ListDataEvent e) {
					fireConfigEdited();			
				}

				@Override
				public void intervalAdded(ListDataEvent e) {
					fireConfigEdited();			
				}

				@Override
				public void intervalRemoved(ListDataEvent e) {
					fireConfigEdited();			
				}
			};
		}
		return m_listListener;
	}

	protected DocumentListener createDocumentListener() {
		if(m_documentListener == null)
		{
			// Inserts, removals and attribute changes in a text document each fire an edit
			// notification. For example, typing three characters fires three notifications.
			m_documentListener = new DocumentListener(){

				@Override
				public void changedUpdate(DocumentEvent e) {
					fireConfigEdited();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					fireConfigEdited();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					fireConfigEdited();
				}

			};
		}
		return m_documentListener;
	}

	protected ChangeListener createChangeListener() {
		if(m_changeListener == null)
		{
			m_changeListener = new ChangeListener(){
				@Override
				public void stateChanged(ChangeEvent e)
				{
					fireConfigEdited();
				}
			};
		}
		return m_changeListener;
	}
	
	protected ActionListener createActionListener()
	{
		if(m_actionListener == null)
		{
			m_actionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					fireConfigEdited();

				}
			};
		}
		return m_actionListener; 
	}
	
	protected PropertyChangeListener createPropertyChangeListener()
	{
		if(m_propertyListener == null)
		{
			m_propertyListener = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					fireConfigEdited();

				}

			};
		}
		return m_propertyListener; 
	}
	
	protected TableModelListener createTableModelListener()
	{
		if(m_tableListener == null)
		{
			m_tableListener = new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					fireConfigEdited();
				}

			};
		}
		return m_tableListener; 
	}

	/**
	 * This is an empty implementation of MapChangeListener. Subclasses that need to react to map
	 * changes override it.
	 */
	@Override
	public void onChanged(Change change) {
		// This method is here for inheritance.
	}

}
