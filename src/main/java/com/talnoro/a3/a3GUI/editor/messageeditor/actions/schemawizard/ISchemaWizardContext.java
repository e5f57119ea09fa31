package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

/**
 * An interface that provides context for the schema wizard.
 *
 */
public interface ISchemaWizardContext {
	
	/**
	 * Returns the schema wizard runner.
	 * @return the schema wizard runner.
	 */
	public ISchemaWizardRunner getSchemaWizardRunner();

	/**
	 * Returns the default schema ID.
	 * @return the default schema ID.
	 */
	public String getDefaultSchemaID();

	/**
	 * Returns the default schema root.
	 * @return the default schema root
	 */
	public String getDefaultSchemaRoot();


}
