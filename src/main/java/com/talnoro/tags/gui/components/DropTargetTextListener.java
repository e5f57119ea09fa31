/*
 * Callback that receives the text of a drop, wrapped in a DropTargetTextEvent.
 */
package com.talnoro.tags.gui.components;

public interface DropTargetTextListener {

	public void targetTextDropped(DropTargetTextEvent evt);

}
