/*
 * A message tree view titled with the value label. It shows the SHARED3 column set whatever the
 * advanced flag is, the same set the simple view uses when advanced.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

/**
 * Tree view with value and assert columns.
 * 
 */
public class ValueAssertTreeView extends MessageTreeView {
    
    public ValueAssertTreeView() {
        super( GHMessages.ValueAssertTreeView_value );
    }
    
    @Override
    public MessageModelColumns[] getColumns( boolean advanced ) {
        
        return MessageModelColumns.Views.SHARED3;
    }
}
