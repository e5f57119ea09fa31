package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.problems.ProblemsModel;
import com.talnoro.wsSecurity.action.saml.Assertion;

import java.awt.Component;

/**<p>
 * This interface describe a tab in the assertion panel that has its own
 * layout, and functions that copies the information to and from an assertion.
 * @see AbstractAssertionTabEditor.
 * 
 *
 */
public interface AssertionTabEditor
{
	
	/**
	 * Return the component of the assertion tab.
	 * @return The component of the assertion tab
	 */
	public Component getComponent();

	/**
	 * Returns the name of the assertion tab
	 * @return name The name of the assertion tab
	 */
	public String getName();
	
	/**
	 * Copies the UI values to the assertion
	 * @param assertion The assertion to carry the UI values.
	 */
	public void copyTo(Assertion assertion);
	
	/**
	 * Copies the specified assertion to its UI for editing
	 * @param assertion The source assertion.
	 */
	public void setAssertion(Assertion assertion);
	
	/**
	 * Validates the UI of the tab. Any errors should be reported in the
	 * {@link ProblemsModel} object
	 * @param model The {@link ProblemsModel} where its caller wish to report any error.
	 */
	public void validateUI(ProblemsModel model);
	
}
