/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui.part;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.PlatformUI;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A view made of Swing components, which the workbench builds into a panel of its own.
 */
public abstract class ViewPart implements IViewPart {

    /**
     * @return a site on the active page
     */
    @Override
    public IViewSite getViewSite() {
        return () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Builds the view's components into the panel.
     */
    public abstract void createPartControl(JPanel parent);

    /**
     * Names the component that takes the focus when the view does; nothing in this stand-in.
     */
    protected void setDefaultFocusComponent(JComponent component) {
    }

    /**
     * Saves the view's layout into the window's configuration; nothing by default.
     */
    public void saveState(Config windowConfig) {
    }

    /**
     * Restores the view's layout from the window's configuration; nothing by default.
     */
    public void restoreState(Config windowConfig) {
    }
}
