/*
 * Forwards each schema wizard call, with all arguments unchanged, to the runner returned by the
 * abstract delegate method, using the ForwardingObject base from Guava. A subclass only has to
 * supply the delegate and override just the calls whose behaviour it wants to alter. The delegate
 * is fetched again on every call, so the target may change between calls.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaType;
import com.google.common.collect.ForwardingObject;

public abstract class ForwardingISchemaWizardRunner extends ForwardingObject implements ISchemaWizardRunner {

	@Override
	protected abstract ISchemaWizardRunner delegate();

	@Override
	public boolean runSchemaWizardOnLeaf(ISchemaWizardApplyAction applyAction,
			MessageTree messageTree, MessageFieldNode mfn, String paramKey,
			String schemaTypeNodeId,
			Envelope<MessageFieldNode> updatedNodeReturn) {
		return delegate().runSchemaWizardOnLeaf(applyAction, messageTree, mfn, paramKey, schemaTypeNodeId, updatedNodeReturn);
	}

	@Override
	public boolean runSchemaWizardOnMessage(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode mfn, String paramKey, String path, SchemaType[] typeHolder) {
		return delegate().runSchemaWizardOnMessage(applyAction, messageTree, mfn, paramKey, path, typeHolder);
	}

}
