/*
 * A message tree view titled with the simple-view label. Its columns depend on the advanced flag:
 * the SHARED3 set when advanced, and the standard primary columns otherwise.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

public class SimpleMessageTreeView extends MessageTreeView {
    
    public SimpleMessageTreeView() {
        super( GHMessages.SimpleMessageTreeView_simpleView);
    }
    
    @Override
    public MessageModelColumns[] getColumns( boolean advanced ) {
        
        if( advanced ) {
            return MessageModelColumns.Views.SHARED3;
        }
        else {
            return MessageModelColumns.Views.STANDARD_PRIMARY_COLUMNS;
        }
    }

}
