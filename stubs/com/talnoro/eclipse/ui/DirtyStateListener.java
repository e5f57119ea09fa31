/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui;

/**
 * Told when an editor's content becomes changed-but-unsaved (dirty) or clean.
 */
public interface DirtyStateListener {

    void isDirty(boolean isDirty);
}
