package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.BorderLayout;

/**
 * Abstract base class that simply show a list control on the whole panel.
 * 
 *
 */
public abstract class AbstractListControlTabEditor extends AbstractAssertionTabEditor
{

	/**
	 * Creates a new List Control Tab Editor with the specified name
	 * @param tagDataStore
	 *            The TagDataStore for the specified {@link TagDataStore}.
	 * @param contextInfo
	 *            Modifiable context information associated with this plugin.
	 * @param tabName
	 *            The tab's name.
	 */
	public AbstractListControlTabEditor(TagDataStore tagDataStore,
			ObservableMap contextInfo, String tabName)
	{
		super(tagDataStore, contextInfo, tabName);
		X_initUI();
	}

	private void X_initUI()
	{
		getPanel().add(createListControlPanel(),BorderLayout.CENTER);
	}

	/**
	 * Create and return the list control panel to show. 
	 * @return The new list control panel.
	 */
	protected abstract ListControlPanel<?> createListControlPanel();
	
	@Override
	public void validateUI(ProblemsModel model)
	{
		
	}

	
}
