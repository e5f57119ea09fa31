/*
 * Receives the events that node action menu items send when chosen.
 */
package com.talnoro.node;

import java.util.EventListener;

/**
 * Performs node actions.
 */
public interface NodeActionListener extends EventListener {

    void actionPerformed(NodeActionEvent e);
}
