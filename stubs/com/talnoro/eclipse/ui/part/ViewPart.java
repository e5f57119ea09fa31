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

    private IViewSite m_site;
    private JComponent m_defaultFocusComponent;

    /**
     * Sets the site the view is shown in.
     */
    public void init(IViewSite site) {
        m_site = site;
    }

    /**
     * @return the site given to {@link #init(IViewSite)}, else one on the active page
     */
    @Override
    public IViewSite getViewSite() {
        if (m_site != null) {
            return m_site;
        }
        return () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Builds the view's components into the panel.
     */
    public abstract void createPartControl(JPanel parent);

    /**
     * Sets the component that takes the focus when the view does.
     */
    protected void setDefaultFocusComponent(JComponent component) {
        m_defaultFocusComponent = component;
    }

    /**
     * Gives the focus to the default focus component, if set.
     */
    public void setFocus() {
        if (m_defaultFocusComponent != null) {
            m_defaultFocusComponent.requestFocusInWindow();
        }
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
