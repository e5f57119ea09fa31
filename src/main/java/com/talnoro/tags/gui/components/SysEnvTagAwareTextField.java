/*
 * Text field that re-checks its tags each time highlighting runs. Tag names found in the text are
 * looked up in the tag data store, and any missing ones give the target component a red error
 * border and an HTML tooltip that lists them. When the text is valid or has no tags, the default
 * text field border is restored and the tooltip text is replaced with an empty string. The target
 * is either this field or an outer component passed in, so an embedded field can mark the control
 * that surrounds it.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.awt.Color;
import java.awt.dnd.DropTargetListener;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class SysEnvTagAwareTextField extends TagAwareTextField implements DropTargetListener 
{
	/**
	 * The look-and-feel text field border, read once when the class loads; the error border draws
	 * a red line around it.
	 */
	private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");
	
	private static Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);

	/**
	 * The component that receives the border and the tooltip.
	 */
	private final JComponent m_jcomp;

	public SysEnvTagAwareTextField(TagDataStore p_tagDataStore, JComponent jcomp) {
		super(p_tagDataStore, true);
		
		m_jcomp = jcomp;
	}
	
	public SysEnvTagAwareTextField(TagDataStore p_tagDataStore) {
		super(p_tagDataStore, true);
		
		m_jcomp = this;
	}
	
	@Override
	public void doHighlight() {
		super.doHighlight();
		// The check runs on every highlight pass; this class adds no listener of its own.
		X_checkTags();
	}
	
	/**
	 * Marks the component with an error border and tooltip if the text uses tags
	 * unknown to the tag data store.
	 */
	private void X_checkTags() {
		boolean success = true;
		StringBuffer message = new StringBuffer();
		String value = getText();
		if (value != null && value.length() > 0) {
			if (TagUtils.containsTags(value)) {
				String[] unknownTags = X_extractUnknownTags(value);
				if (unknownTags.length > 0) {
					success = false;
					message.append("<html>Only System and Environment tags are");
					message.append(" allowed.");
					// Only the wording changes between one and several tags. For example, unknown
					// tags "a" and "b" give a list with two items.
					if (unknownTags.length == 1) {
						message.append(" Please remove or create as an environment tag the following:");
						message.append("<ul>");
					} else {
						message.append(" Please remove or create as environment tags the following:");
						message.append("<ul>");
					}
					for (String unknownTag : unknownTags) {
						message.append("<li>" + unknownTag);
					}
					
					message.append("</ul></html>");
				}
			}
		}
		
		if (!success) {
			m_jcomp.setBorder(s_errorBorder);				
		} else {
			m_jcomp.setBorder(s_emptyBorder);
		}
		// Always replaces the tooltip text, so an earlier error list does not linger after the
		// text is fixed.
		m_jcomp.setToolTipText(message.toString());
	}

	/**
	 * Extract the names of the tags used in the given string data that do not exist in the
	 * tag data store.
	 */
	private String[] X_extractUnknownTags(String data) {
		// The set keeps tags in the order they are added and drops duplicates, so a tag used twice
		// is listed once.
		Set<String> tagSet = new LinkedHashSet<String>();
		TagUtils.extractTagNames(data, tagSet);
		
		Iterator<String> itTags = tagSet.iterator();
		while (itTags.hasNext()) {
			String tag = itTags.next();
			if (m_tagDataStore.contains(tag)) {
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// set is being filtered.
				itTags.remove();
			}
		}
		
		
		String[] unknownTags = new String[tagSet.size()]; 
		unknownTags = tagSet.toArray(unknownTags);
		return unknownTags;
	}

}
