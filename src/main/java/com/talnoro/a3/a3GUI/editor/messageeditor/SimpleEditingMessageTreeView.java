/*
 * Message tree view for the simple action view, whose column set depends on whether actions are
 * expanded: SHARED5 when they are, SHARED2 otherwise.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

/**
 * Message tree view for simple editing. Advanced mode uses a wider set of columns.
 */
public class SimpleEditingMessageTreeView extends MessageTreeView {
    public SimpleEditingMessageTreeView() {
        super(GHMessages.SimpleEditingMessageTreeView_simpleActionView);
    }

    @Override
    public MessageModelColumns[] getColumns(boolean expandActions) {
        if (expandActions) {
            return MessageModelColumns.Views.SHARED5;
        } else {
            return MessageModelColumns.Views.SHARED2;
        }
    }
}
