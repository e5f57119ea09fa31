/*
 * Names a tree perspective and supplies the columns it shows; toString returns the name, so a list
 * or combo box displays it directly.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;

public abstract class MessageTreeView {

    private String type;

    public MessageTreeView(final String perspectiveType) {
        type = perspectiveType;
    }

    public final String getPerspectiveType() {
        return type;
    }

    /**
     * Subclasses choose the columns; showHidden asks whether normally hidden columns should be
     * included.
     */
    public abstract MessageModelColumns[] getColumns(boolean showHidden);

    @Override
    public final String toString() {
        return this.getPerspectiveType();
    }
}
