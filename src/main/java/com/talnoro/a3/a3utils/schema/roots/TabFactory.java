package com.talnoro.a3.a3utils.schema.roots;

import javax.swing.JComponent;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Factory for UI tabs.
 *
 */
public interface TabFactory {
	/**
	 * Factory create method
	 *
	 * @param id The tab to be created.
	 * @return The tab component to be added to the view.
	 */
	public JComponent create(String id);

    /**
     * Factory create method for non-visual tabs.
     *
     * @param id The tab to be created.
     * @param resultType The expected result type.
     * @return The tab component that extends the results type.
     */
    public <T> T create(String id, Class<T> resultType);

	/**
	 * Exposes an ISelectionProvider, the interface through which listeners are told of selection
	 * changes.
	 */
	public ISelectionProvider getSelectionProvider();
}
