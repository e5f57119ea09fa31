/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui;

/**
 * Where a view is shown.
 */
public interface IViewSite {

    /**
     * @return the page holding the view
     */
    IWorkbenchPage getPage();
}
