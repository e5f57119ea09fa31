/*
 * Supplies read-only field viewers: each createFieldEditor call builds a new contents viewer whose
 * DefaultTypeMediator reads the context map given to this provider.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.utils.ObservableMap;

public class DefaultFieldEditorProvider implements FieldEditorProvider {
    private final ObservableMap m_contextInfo;

    public DefaultFieldEditorProvider(ObservableMap contextInfo) {
        m_contextInfo = contextInfo;
    }

    @Override
    public FieldEditor createFieldEditor() {
        return DefaultFieldViewer.createNodeContentsFieldViewer(new DefaultTypeMediator(m_contextInfo));
    }
}
