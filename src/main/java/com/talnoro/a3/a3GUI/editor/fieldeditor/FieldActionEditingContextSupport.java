/*
 * Adapts a DefaultFieldEditor to the field-action editing context. Every call reads the editor's
 * name field or current node when it is made, so the answers follow the editor's state at that
 * moment.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;

public class FieldActionEditingContextSupport implements FieldActionEditingContext {

    private final DefaultFieldEditor m_editor;

    public FieldActionEditingContextSupport(DefaultFieldEditor editor) {
        m_editor = editor;
    }

    @Override
    public String generateActionValue() {
        String text = m_editor.getJtfName().getText();
        // Only an exactly empty name triggers the fallback, and a name made of spaces is returned
        // unchanged. The fallback is the node's hierarchical name, or "newTag" if that is null.
        if (text.equals("")) //$NON-NLS-1$
        {
            text = MessageProcessingUtils.getHierarchicalNodeName(m_editor.getMessageFieldNode());
            if (text == null) {
                text = "newTag"; //$NON-NLS-1$
            }
        }
        return (text);
    }

    @Override
    public String generateActionName() {
        return (MessageProcessingUtils.getStoreActionDescription(m_editor.getMessageFieldNode()));
    }

    @Override
    public boolean isExpandedRoot() {
        return (FieldExpanderUtils.isParentExpanded(m_editor.getMessageFieldNode()));
    }

    @Override
    public MessageFieldNode getMessageFieldNode() {
        return (m_editor.getMessageFieldNode());
    }

}
