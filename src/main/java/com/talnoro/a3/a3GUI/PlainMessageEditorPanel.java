/*
 * Message editor panel that renders a caller-supplied MessageTreeView and always reports advanced
 * mode as off. The constructor hands its settings to MessageEditorPanel with null for the last two
 * arguments. It stores the view, builds the panel, then selects the tree's first row. The field
 * has to be set before buildPanel runs, because getDefaultMessageTreeView reads it.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Represents a <code>MessageEditorPanel</code> that displays a plain message.
 * It is essentially a slightly more restricted
 * <code>MessageEditorPanel</code>.
 *
 *
 */
public class PlainMessageEditorPanel extends MessageEditorPanel {
    private final MessageTreeView m_messageTreeView;

    public PlainMessageEditorPanel(final FieldEditorProvider fieldEditorProvider, final PostEditProvider postEditProvider, final ObservableMap info,
                                   final TagDataStore tagDataStore, final SchemaPopupMenuProvider schemaPopupMenuProvider, final QuickTagAction quickTagProvider,
                                   final MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings,
                                   MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView) {

        super(fieldEditorProvider, postEditProvider, info, tagDataStore, schemaPopupMenuProvider, quickTagProvider,
                messageExpansionLevel,messageFieldNodeSettings, nodeStateMediator, null, null);

        // While the super constructor runs, this field is still null, so any call to
        // getDefaultMessageTreeView made from there would get null rather than the supplied view.
        m_messageTreeView = messageTreeView;
        buildPanel();
        // Selects row 0 only once buildPanel has filled the tree.
        getTree().setRowSelectionInterval(0, 0);
    }

    @Override
    protected MessageTreeView getDefaultMessageTreeView() {
        return m_messageTreeView;
    }

    @Override
    protected boolean isShowAdvanced() {
        // Fixed at false for every instance.
        return false;
    }
}
