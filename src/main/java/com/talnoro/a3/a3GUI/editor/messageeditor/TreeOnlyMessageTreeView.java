/*
 * A message tree view titled with the schema-view label that always shows only the TREE_ONLY
 * column set.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

public class TreeOnlyMessageTreeView extends MessageTreeView {
    
    public TreeOnlyMessageTreeView() {
        super(GHMessages.TreeOnlyMessageTreeView_schemaView);
    }
    
    @Override
    public MessageModelColumns[] getColumns( boolean advanced ) {
        return MessageModelColumns.Views.TREE_ONLY;
    }

}
