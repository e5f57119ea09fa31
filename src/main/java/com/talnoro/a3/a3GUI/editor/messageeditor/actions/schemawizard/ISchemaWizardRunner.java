/*
 * Defines how a caller opens the schema wizard, either on one leaf or on a message root. Each
 * method receives the apply callback to run when the wizard completes, plus an optional
 * preselected schema ID and root name. The boolean result comes from the runner itself.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaType;

/**
 * An interface that allows the schema wizard action to be run.
 *
 */
public interface ISchemaWizardRunner {
	
	/**
	 * A runner that never opens the wizard and always returns false. Callers can pass it instead
	 * of null, and every evaluation that uses it then reports that nothing was applied.
	 */
	public final static ISchemaWizardRunner NONE = new ISchemaWizardRunner(){

		@Override
		public boolean runSchemaWizardOnLeaf(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode leaf, String preselectedSchemaID, String preselectedSchemaRootName, Envelope<MessageFieldNode> message) {
			// no-op runner
			return false;
		}

		@Override
		public boolean runSchemaWizardOnMessage(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode root, String schemaName, String rootID, SchemaType[] schemaTypes) {
			// no-op runner
			return false;
		}

	};

	/**
	 * Runs the schema wizard on a single message leaf.
	 * 
	 * @param leaf the message leaf to apply on
	 * @param message provides the message against which the formatter should run
	 */
	public boolean runSchemaWizardOnLeaf(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode leaf, String preselectedSchemaID, String preselectedSchemaRootName, Envelope<MessageFieldNode> message);

	/**
	 * Runs the schema wizard on a message root.
	 * 
	 * @param root the message root to apply on
	 * @param schemaTypes types of schemas to look for
	 */
	public boolean runSchemaWizardOnMessage(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode root, String preselectedSchemaID, String preselectedSchemaRootName, SchemaType[] schemaTypes);


}
