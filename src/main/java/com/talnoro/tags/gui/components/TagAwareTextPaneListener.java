package com.talnoro.tags.gui.components;

/**
 * Notified when a tag or dynamic tag is inserted through the right-click menu.
 */
public interface TagAwareTextPaneListener
{
    /**
     * A tag has been inserted.
     */
    void tagInserted();
}
