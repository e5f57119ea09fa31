/*
 * A message tree view titled with the store-action label that shows the SHARED4 column set
 * whatever the advanced flag is.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

public class StoreTreeView extends MessageTreeView {
    public StoreTreeView() {
        super( GHMessages.StoreTreeView_storeActionview );
    }
    
    @Override
    public MessageModelColumns[] getColumns( boolean advanced ) {
        return MessageModelColumns.Views.SHARED4;
    }
}
