/*
 * Factory that stores the schema provider, node settings, context map and schema wizard context
 * once, and hands them to a new DynamicPostEditProcessor on each request.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.ObservableMap;

public class DynamicPostEditProvider implements PostEditProvider {
	private final SchemaProvider m_schemaProvider;
	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final ObservableMap m_contextInfo;
	private final ISchemaWizardContext m_schemaContext;

	public DynamicPostEditProvider(SchemaProvider schemaProvider, MessageFieldNodeSettings messageFieldNodeSettings,
			ObservableMap contextInfo, ISchemaWizardContext schemaContext) {
		m_schemaProvider = schemaProvider;
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		m_contextInfo = contextInfo;
		m_schemaContext = schemaContext;
	}

	/**
	 * Each call builds a fresh processor that shares the same four collaborator references.
	 */
	public PostEditProcessor createPostEditProcessor() {
		return new DynamicPostEditProcessor(m_schemaProvider, m_messageFieldNodeSettings, m_contextInfo, m_schemaContext);
	}
}
