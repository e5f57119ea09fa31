/*
 * Opens the schema wizard on the root node of a message, with no envelope. If the node has no
 * schema of its own, the evaluation first tries to guess a schema and root by searching the schema
 * provider for a root that matches the node's name. The search covers the configured schema types
 * and gives up on a 5000 ms deadline. The wizard's callback then applies the chosen formatter to
 * the node through MessageSchemaApplicator.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.utils.PairValue;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Apply the schema mapping to the root of the message.
 * <p>
 * This is very similar to {@link FieldSchemaWizardAction} although it also tries to
 * guess a matching schema from the given schema types.
 * 
 */
public class RootSchemaWizardAction extends AbstractSchemaWizardAction {

	protected final static class RootEvaluation implements Evaluation {
		/**
		 * Fixed at construction; used both to limit the guess and to tell the runner which schema
		 * types to offer.
		 */
		private final SchemaType[] schemaTypes;

		protected RootEvaluation(SchemaType[] schemaTypes) {
			this.schemaTypes = schemaTypes;
		}

		@Override
		public boolean runWizard(ISchemaWizardRunner schemaPopupMenuProvider, final MessageFieldNode node, final MessageTree messageTree,
				Envelope<MessageFieldNode> message) {
			String schemaName = null;
			String rootID = null;

			// use the node's schema and root, or attempt to guess what they
			// might be.
			schemaName = node.getSchemaName();
			// An associated definition supplies the root ID directly. If there is none but a
			// schema name is set, no guess is made and the root ID stays null. A guess runs only
			// when both are missing.
			if (node.getAssocDef() != null) {
				rootID = node.getAssocDef().getID();
			} else if (schemaName == null) {
				// The 5000 ms limit bounds only the search over schemas that are not yet
				// available; schemas already available are always searched in full.
				final PairValue<String, Root> result = findMatchingSchema(node, 5000);
				if (result != null) {
					schemaName = result.getFirst();
					rootID = result.getSecond().getID();
				}
			}

			// run the wizard
			return schemaPopupMenuProvider.runSchemaWizardOnMessage(new ISchemaWizardApplyAction() {
				
				@Override
				public boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean forceRetainData, boolean applyToSimilar) {
					// Unlike the field action, errors are reported against the parent component
					// and no tag store is attached.
					format.retainData(forceRetainData)
						.recursivelyExpandContents()
						.withErrorsShown(parent)
						.with(schemaProperties, new MessageSchemaPropertyListener(messageTree));

					return MessageSchemaApplicator.apply(node, format);
				}
			}, messageTree, node, schemaName, rootID, schemaTypes);
		}

		/**
		 * Looks for a schema with a root matching the node name. Schemas that are not yet
		 * available are tried after the available ones, until the timeout has passed.
		 */
		public PairValue<String, Root> findMatchingSchema(MessageFieldNode node, long timeout) {
			try {
				// The deadline is fixed once, at the start, so time spent in the first pass counts
				// against it.
				final long finishAt = System.currentTimeMillis() + timeout;

				// Schemas that are not yet available are put off so that every available schema is
				// tried first.
				final List<String> schemasLater = new ArrayList<String>();

				final SchemaProvider sp = StaticSchemaProvider.getSchemaProvider();

				for (SchemaType st : schemaTypes) {
					for (String source : sp.getSourceIdsOfSchemaType(st)) {
						for (String schemaName : sp.getSchemasBySource(source)) {
							// The first pass returns the first available schema whose nearest root
							// to the node name is non-null, in the order of schema type, then
							// source, then schema.
							if (sp.isSchemaAvailable(schemaName)) {
								final Schema s = sp.getSchema(schemaName);

								Root r = Schema.getNearestRoot(s, node.getName());
								if (r != null) {
									return PairValue.of(schemaName, r);
								}
							} else {
								schemasLater.add(schemaName);
							}
						}
					}
				}

				// The deadline is checked only after each attempt. For example, if the first pass
				// took 6000 ms of a 5000 ms limit, the first deferred schema is still loaded and
				// tried before the loop stops.
				for (String schemaName : schemasLater) {
					final Schema s = sp.getSchema(schemaName);

					Root r = Schema.getNearestRoot(s, node.getName());
					if (r != null) {
						return PairValue.of(schemaName, r);
					}
					if (System.currentTimeMillis() > finishAt) {
						break;
					}
				}
			} catch (Throwable t) {
				// Any failure, including errors, is logged at INFO level and ends the guess with
				// null, so the wizard still opens, just without a preselection.
				LoggerFactory.getLogger(RootSchemaWizardAction.class.getName()).log(Level.INFO, t, "Failed to guess root");
			}
			return null;
		}
	}

	public RootSchemaWizardAction(MessageTree messageTree, MessageFieldNode node, ISchemaWizardRunner schemaPopupMenuProvider, SchemaType[] schemaTypes) {
		// A null message is passed because this action works on the root node alone.
		super(messageTree, null, node, schemaPopupMenuProvider, new RootEvaluation(schemaTypes));
	}
}
