/*
 * Keeps a static registry of PostFormatAction prototypes, holding only an XMLPostFormatAction, and
 * builds a concrete action by looking up the prototype whose action ID matches.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ContextInfo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PostFormatActionFactory {
	private static final List<PostFormatAction> s_actions = new ArrayList<PostFormatAction>();
	private static PostFormatActionFactory m_actionFactory;
	static {
		s_actions.add(new XMLPostFormatAction());
	}
	
	/**
	 * Lazily creates one shared factory; every instance reads the same static registry.
	 */
	public static PostFormatActionFactory getInstance() {
		if(m_actionFactory == null) {
			m_actionFactory = new PostFormatActionFactory();
		}
		return m_actionFactory;
	}
	
	public PostFormatAction createPostFormatAction(String actionID, Component parentComponent, ContextInfo contextInfo, TagDataStore tds, ISchemaWizardContext context, MessageFieldNode node, String format) {
		Iterator<PostFormatAction> it = s_actions.iterator();
		while(it.hasNext()) {
			PostFormatAction action = it.next();
			// The first prototype with an equal ID builds the action. actionID must be non-null,
			// and an unknown ID returns null.
			if( actionID.equals(action.getActionID()) ) {
				return action.createAction(parentComponent,contextInfo,tds,context,node,format);
			}
		}
		return null;
	}
}
