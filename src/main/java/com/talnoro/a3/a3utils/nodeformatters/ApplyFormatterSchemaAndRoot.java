/*
 * Holds one node, a tag data store and a context map so that a schema wizard can later apply the
 * formatter it chose to that node. When the wizard calls apply, the stored values are combined
 * with the wizard's own arguments to build the formatter parameter.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApplyFormatterSchemaAndRoot implements ISchemaWizardApplyAction {
	private final MessageFieldNode m_node;
	private final TagDataStore m_dataStore;
	private final ObservableMap m_contextInfo;

	public ApplyFormatterSchemaAndRoot(MessageFieldNode node, TagDataStore dataStore, ObservableMap contextInfo){
		m_node = node;
		m_dataStore = dataStore;
		m_contextInfo = contextInfo;
	}

	@Override
	public boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean forceRetainData, boolean applyToSimilar) {
		// Builds the parameter so that errors show against parent, the stored tags are used, the
		// schema properties come with a listener over the context map, and contents expand
		// recursively. A non-null result counts as success. The monitor, forceRetainData and
		// applyToSimilar arguments are ignored.
		return MessageEditorActionUtils.applyFormatterToNode(format.withErrorsShown(parent)
									.tags(m_dataStore)
									.with(schemaProperties, new MessageSchemaPropertyListener(m_contextInfo)).recursivelyExpandContents(), m_node) != null;
	}
}
