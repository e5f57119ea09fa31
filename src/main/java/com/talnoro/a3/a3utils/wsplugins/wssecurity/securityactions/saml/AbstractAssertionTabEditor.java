package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Abstract implementation of {@link AssertionTabEditor}
 * 
 *
 */
public abstract class AbstractAssertionTabEditor implements AssertionTabEditor
{
	private JPanel m_editorPanel = new JPanel();
	private TagDataStore m_tagDataStore;
	ObservableMap m_contextInfo;
	private String m_name;

	/**
	 * Creates a new Editor Tab with the specified name
	 * 
	 * @param tagDataStore
	 *            The TagDataStore for the specified {@link TagDataStore}.
	 * @param contextInfo
	 *            Modifiable context information associated with this plugin.
	 * @param name
	 *            The tab's name.
	 */
	public AbstractAssertionTabEditor(TagDataStore tagDataStore,
			ObservableMap contextInfo, String name)
	{
		m_tagDataStore = tagDataStore;
		m_contextInfo = contextInfo;
		m_editorPanel.setLayout(new BorderLayout());
		m_editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_name = name;
	}

	@Override
	public Component getComponent()
	{
		return getPanel();
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	protected JPanel getPanel()
	{
		return m_editorPanel;
	}

	protected TagDataStore getTagDataStore()
	{
		return m_tagDataStore;
	}

	protected ObservableMap getContextInfo()
	{
		return m_contextInfo;
	}

}
