/*
 * A hook that runs after a node's formatter has been applied. It receives the editor context it
 * needs to start more work on that node.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

/**
 *
 * Provides a runnable that will execute after the formatter for a node has been applied.
 *
 * Provides the ability to do things like associating WSDL with an XML node.
 *
 *
 */
public interface PostFormatAction {
	/**
	 * May return a runnable that does nothing, depending on the node.
	 */
	public Runnable createAction(Component parent, ObservableMap contextInfo, TagDataStore dataStore, ISchemaWizardContext schemaContext, MessageFieldNode node);
}
