/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui;

/**
 * A workbench window.
 */
public interface IWorkbenchWindow {

    IWorkbenchPage getActivePage();
}
