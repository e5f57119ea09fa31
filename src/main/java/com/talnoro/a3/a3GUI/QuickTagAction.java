/*
 * Contract that defines three int content-type constants for setQuickTagActionContents, and a
 * callback that takes a list of nodes and a success flag.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.List;

public interface QuickTagAction {

    static final int PRIMARY_ACTIONS= 1;
    static final int FILTER_ACTIONS= 2;
    static final int STORE_ACTIONS= 3;

    public void setQuickTagActionContents(int p_nContentType);

    public void doQuickTagAction(List<MessageFieldNode> list, boolean success);
}
