package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import java.awt.Component;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.schema.SchemaProperties;

/**
 * The default is to apply the schema wizard output to the node but
 * other actions can be supplied instead.
 * <p>
 * Using this interface supports the apply action of {@link RootSchemaWizardAction} 
 */
public interface ISchemaWizardApplyAction {

	/**
	 * Call back for when the wizard is complete. Either apply the schema (as default) or do
	 * something else.
	 * 
	 * @return true if the formatter was applied
	 */
	boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean forceRetainData, boolean applyToSimilar);

}
