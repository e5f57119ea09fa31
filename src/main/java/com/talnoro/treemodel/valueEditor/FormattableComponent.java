package com.talnoro.treemodel.valueEditor;

import javax.swing.JComponent;

/**
 * An editor shown on its own tab beside the formatting editor of a field action.
 */
public interface FormattableComponent {

    /**
     * @return the component to show.
     */
    JComponent getComponent();

    /**
     * @return the title of the editor's tab.
     */
    String getDisplayName();

    /**
     * @return a value to preview the formatting with, or null.
     */
    String getSampleValue();
}
