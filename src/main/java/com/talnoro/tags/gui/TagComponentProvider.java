/*
 * Supplies text fields that flag tags missing from the given tag data store, either on the field
 * itself or, for the internal variant, on a supplied outer component.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.SysEnvTagAwareTextField;
import com.talnoro.utils.ComponentProvider;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class TagComponentProvider implements ComponentProvider{
	private final TagDataStore m_tagDataStore;
	
	public TagComponentProvider( TagDataStore tds ){
		m_tagDataStore = tds;
	}
	
	public JTextComponent createJTextComponent() {
		return new SysEnvTagAwareTextField(m_tagDataStore);
	}
	
	@Override
	public JTextComponent createInternalJTextComponent(JComponent externalComp) {
		return new SysEnvTagAwareTextField(m_tagDataStore, externalComp);
	}
}
