/*
 * Message tree view titled for filter actions. It always shows the standard filter columns,
 * whatever the width flag.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.nls.GHMessages;

public class FilterTreeView extends MessageTreeView {
	
	public FilterTreeView(){
		super(GHMessages.FilterTreeView_filterActionView);
	}
	
	public MessageModelColumns[] getColumns(boolean isWide){	
		return MessageModelColumns.Views.STANDARD_FILTER_COLUMNS;
	}
}
