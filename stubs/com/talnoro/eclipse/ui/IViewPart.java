/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui;

/**
 * A view shown in a workbench page.
 */
public interface IViewPart {

    /**
     * @return the site the view is shown in
     */
    IViewSite getViewSite();
}
