package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.extensions.messagecompilation.AbstractMessagePrecompiler;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.a3.soap.SOAPArrayTypeEqualityChecker;
import com.talnoro.a3.soap.soapheader.SOAPHeaderProccessingUtils;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Trawls through the node tree and sets flags if repeating nodes are found or
 * field expanders configured.
 */
public class DefaultMessagePrecompiler extends AbstractMessagePrecompiler {

    /**
     * The repeating context is attached to the results only when some node repeats, though tags
     * are gathered from every node.
     */
    @Override
	protected void doPreCompilation(MessageFieldNode message, MessageCompilationUtils.MessageCompilationResults results) {
		RepeatingNodeContext context = new RepeatingNodeContext();
		precompileMessage(message, context, 0, results);
		if (results.containsRepeatingNode()) {
			results.setRepeatingNodeContext(context);
		}
    }

	/**
	 * Also strips inactive publisher children from the tree, so this changes the message it
	 * inspects.
	 */
	private void precompileMessage(MessageFieldNode message, RepeatingNodeContext context, int repeatLevel, MessageCompilationUtils.MessageCompilationResults results) {
		if (message.isRepeatingNode()) {
			results.flagRepeatingNode();
		} else if (!results.containsTreeMutation()) {
			for (FieldAction fa : message.getFieldActionGroup()) {
				if (fa.isEnabled() && fa instanceof MessageTagAction) {
					results.flagTreeMutation();
					break;
				}
			}
		}
		if (message.getFieldExpanderProperties() != null) {
			results.flagFieldExpander();
		}

		String nodeContents = message.getExpression();
		if (nodeContents != null) {
			// Tags are scoped to the repeat depth, which goes up by one for each repeating
			// ancestor including this node.
			RepeatingNodeContext.RepeatingNodeTagScope scope = new RepeatingNodeContext.RepeatingNodeTagScope(repeatLevel);
			List<String> tagNames = new ArrayList<String>();
			TagUtils.extractTagNames(nodeContents, tagNames);
			scope.addTags(tagNames);
			context.addTagStackObject(scope);
		}

		// Add special equality tester for SOAP array types
		if ("soapenc:arrayType".equals( message.getName() ) ) { //$NON-NLS-1$
			Iterator<FieldAction> iter = message.getFieldActionGroup().iterator();
			while (iter.hasNext()) {
				FieldAction fieldAction = iter.next();
				if( fieldAction instanceof EqualityAction ) {
					((EqualityAction)fieldAction).setEqualityChecker(new SOAPArrayTypeEqualityChecker(message.getParent()));
				}
			}
		} else if ("Content-Type".equalsIgnoreCase(message.getName())) {//$NON-NLS-1$
			for (final FieldAction fieldAction : message.getFieldActionGroup()) {
				if( fieldAction instanceof EqualityAction ) {
					((EqualityAction)fieldAction).setEqualityChecker(new ContentTypeEqualityChecker());
				}
			}
		}
		// Checked until one SOAP subscriber node reports header actions; after that the costly
		// restore is skipped.
		if (message instanceof SubscriberMessageFieldNode && !results.containsSOAPHeaderActions()) {
			INodeProcessorConfiguration nodeProcessor = message.getNodeProcessor();
			if (nodeProcessor != null && SOAPHeaderProccessingUtils.isSOAPNodeProcessor(nodeProcessor)) {
				boolean hasActions = containsSOAPActions((SubscriberMessageFieldNode) message, nodeProcessor);
				results.setContainsSOAPHeaderActions(hasActions);
			}
		}

		List<MessageFieldNode> nodes = message.getChildren();
		// The index only advances when nothing is removed, and the child list is fetched again
		// after each removal so the next sibling is not skipped.
		for (int i = 0; i < message.getChildCount();) {
			MessageFieldNode child = nodes.get(i);
			if (child.isPublisher() && !child.getPrimaryAction().isEnabled()) {
				// don't do anything with publisher nodes that aren't doing anything
				message.removeChild(i);
				nodes = message.getChildren();
			} else {
				this.precompileMessage(child, context, child.isRepeatingNode() ? repeatLevel + 1 : repeatLevel, results);
				i++;
			}
		}
	}

	/**
	 * Rebuilds the state of a new node from the node processor config. Once
	 * restored from the configuration it searches the actions in the node and
	 * if it finds field actions which explicitly apply to it then it will
	 * return true so as not to bypass field processing unneccisarily.
	 */
	private boolean containsSOAPActions(SubscriberMessageFieldNode rootNode, INodeProcessorConfiguration nodeProcessor) {
		NodeProcessorExtension extension = nodeProcessor.getExtension("soap.headers"); //$NON-NLS-1$
		if (extension != null && extension.isEnabled()) {
			Config extensionSaveState = extension.saveState();
			if (extensionSaveState != null) {
				//reconstitute the nodes
				SubscriberMessageFieldNode node = (SubscriberMessageFieldNode) rootNode.createNewNode();
				MessageFieldNodeConfigSerializer.restoreState(node, extensionSaveState, DeserialisationContextFactory.createDefaultContext());
				if (findFieldActionsInSOAPNodeProcessor(node)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determines whether a node processor contains any field actions that specifically
	 * target the node it belongs to i.e. Literal equality check.
	 *
	 * @return true if it locates an action that applies directly to this node.
	 */
	private boolean findFieldActionsInSOAPNodeProcessor(SubscriberMessageFieldNode node) {
		FieldActionGroup filterGroup = node.getFilterActionGroup();
		if (filterGroup != null) {
			for (FieldAction filter : filterGroup) {
				if (filter.isEnabled()) {
					return true;
				}
			}
		}
		FieldActionGroup group = node.getFieldActionGroup();
		if (group != null) {
			for (FieldAction action : group) {
				if (action.isEnabled() && (action.getOuterType() == FieldAction.STORE || action.getOuterType() == FieldAction.VALIDATE)) {
					// ignore these generated actions - they are not created when a user makes changes and not interested in them
					if (!node.isMessage() && !(action instanceof NameAction || action instanceof TypeAction)) {
						// Blank equality checks and equality checks on xmlns attributes of
						// xml.Attribute nodes are passed over, as the comments inside explain.
						if (action instanceof EqualityAction) {
							String name = node.getName();
							// ignore the equality action if there are no expressions in it
							if (StringUtils.isBlankOrNull(((EqualityAction)action).getExpression())
									// ignore the namespace 'xmlns' elements as they are protected and the alwaysAccept ones were being caught here
									// this will never pick up a user made change either as the Equality actions get deleted in the field actions screen
									|| (StringUtils.equals(node.getMetaType(), "xml.Attribute") && name != null && name.startsWith("xmlns"))) { //$NON-NLS-1$ //$NON-NLS-2$
								continue;
							}
						}
						return true;
					}
				}
			}
		}
		List<MessageFieldNode> children = node.getChildren();
		for (MessageFieldNode child : children) {
			// only need to find one to skip node processing at the document message level
			if (findFieldActionsInSOAPNodeProcessor((SubscriberMessageFieldNode) child)) {
				return true;
			}
		}
		return false;
	}
}
