/*
 * Declares a factory that builds a tab for a given title, either as a JComponent or as whatever
 * class the caller asks for, and exposes a JFace selection provider. Both create methods may
 * return null to mean that no tab should be made.
 */
package com.talnoro.schema.roots;

import javax.swing.JComponent;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * A factory for tabs which are used to generate trees of specific types
 */
public interface TabFactory {

	/**
	 * Creates a new tab instance.
	 * @param title
	 * @return new component or null if no tab should be created for this
	 * {@link TabFactory}
	 */
	public JComponent create( String title );
	
	/**
	 * Creates a new tab, allowing a tab to be passed back that isn't an 
	 * instance of JComponent.
	 * @param title - desired title of the tab
	 * @param expectedReturn - the expected class that the method should return
	 * @return new component or null if no tab should be created for this
	 * {@link TabFactory}, - a class matching the expected return type
	 */
	public <T> T  create( String title, Class<T> expectedReturn );
	
    /**
     * Returns the JFace selection provider offered by this factory to code that tracks selection.
     */
    ISelectionProvider getSelectionProvider();
}
