/*
 * A message tree view whose column set depends on whether advanced mode is requested.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

public class AdvancedMessageTreeView extends MessageTreeView {
	public AdvancedMessageTreeView() {
		super(GHMessages.AdvancedMessageTreeView_advancedView);
	}
	
	@Override
	public MessageModelColumns[] getColumns(final boolean advanced) {
		if (advanced) {
			// In advanced mode the SHARED6 set is used; otherwise SHARED1.
			return MessageModelColumns.Views.SHARED6;
		} else {
			return MessageModelColumns.Views.SHARED1;
		}
	}
}
