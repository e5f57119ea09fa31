/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A page of the workbench window, holding views.
 */
public interface IWorkbenchPage {

    /**
     * @return the page's input, which adapts to the project's objects such as its tag data store
     */
    IAdaptable getInput();

    /**
     * Opens the view with the id, or brings it to the front.
     *
     * @return the view, or null if there is none with that id
     */
    IViewPart showView(String viewId);

    /**
     * @return the open view with the id, or null
     */
    IViewPart findView(String viewId);
}
