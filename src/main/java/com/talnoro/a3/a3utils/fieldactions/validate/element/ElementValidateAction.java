/*
 * Checks a received XML element against an expected one by splitting both sides' children into
 * attributes and other children, then running the inherited message validation rules twice. The
 * attribute pass filters namespace declarations. The child pass filters comments and processing
 * instructions and is offset by the attribute count. Name matching (qualified or local name) comes
 * from this action's mode, or from the "xml.qname.matching" preference, and preProcess pushes it
 * into the processing context. Missing or extra children are still accepted when each is a
 * namespace declaration, optional, or would validate against a synthetic empty text node. The mode
 * is carried through cloning, saved config, equals and hashCode.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.element;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.a3.a3utils.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.rule.QNameUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementValidateAction extends MessageValidateAction {

	/**
	 * The display name of this action.
	 */
	public static final String NAME = GHMessages.ValidateAction_validateElement;

	/**
	 * Given to the child pass of process; it matches nodes whose meta type is a comment or a
	 * processing instruction.
	 */
	private static final Predicate<MessageFieldNode> s_commentsAndProcessingInstrucutions = new CommentsAndProcessingInstructions();
	/**
	 * Given to the attribute pass of process; it matches the same nodes as isNamespaceDeclaration.
	 */
	private static final Predicate<MessageFieldNode> s_namespaceDeclaration = new Predicate<MessageFieldNode>() {
		@Override
		public boolean apply(MessageFieldNode node) {
			return ElementValidateAction.isNamespaceDeclaration(node);
		}
	};

	public enum NameMatching {
		/**
		 * Match element names by their QName (must match prefix and local name)
		 */
		QNAME,
		/**
		 * Match element names by their local name only (ignore name space)
		 */
		LOCAL_NAME,

		/**
		 * Use the {@link PreferenceManager} "xml.qname.matching" preference
		 */
		PREFERENCE
	}

	/**
	 * New actions default to PREFERENCE, but restoreState falls back to QNAME when the saved
	 * config has no matching entry.
	 */
	private NameMatching matching = NameMatching.PREFERENCE;

	/**
	 * Create with name matching defaulting to the "xml.qname.matching" preference
	 */
	public ElementValidateAction() {
		this (false);
	}

	/**
	 * The flag goes straight to the superclass; cloneAction passes true, public construction
	 * passes false.
	 */
	private ElementValidateAction (boolean forClone) {
		super (forClone);
	}

	public NameMatching getMatching() {
		return this.matching;
	}

	public void setMatching(NameMatching matching) {
		this.matching = matching;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.talnoro.fieldactions.FieldAction#getActionName()
	 */
	@Override
	public String getActionName () {
		return NAME;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.talnoro.fieldactions.FieldAction#getActionType()
	 */
	@Override
	public int getActionType () {
		return 101;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.talnoro.fieldactions.FieldAction#cloneAction()
	 */
	@Override
	public FieldAction cloneAction () {
		// The blank clone gets the inherited settings and the matching mode from copyTo.
		return copyTo (new ElementValidateAction (true));
	}

	@Override
	public void preProcess(FieldActionProcessingContext context, FieldActionObject sourceObject) {
		// Null means no decision could be made, for example PREFERENCE with the preference unset,
		// so the context's existing setting is left as it is.
		Boolean qnameMatching = isQNameMatching();
		if (qnameMatching != null) {
			context.setQNameMatching(qnameMatching);
		}
	}

	/**
	 * QNAME gives true and LOCAL_NAME gives false. PREFERENCE parses the stored string with
	 * Boolean.valueOf, so only a case-insensitive "true" gives true; any other stored text gives
	 * false, and an absent preference gives null.
	 */
	public Boolean isQNameMatching() {
		if (getMatching() != null) {
			switch (getMatching()) {
			case QNAME:
				return true;
			case LOCAL_NAME:
				return false;
			case PREFERENCE:
				String value = PreferenceManager.getInstance().getValue("xml.qname.matching");
				if (value != null) {
					return Boolean.valueOf(value);
				} else {
					return null;
				}
			default:
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The ancestor chain is tried first, starting at the parent. The node's own action group is
	 * consulted only when that chain yields null.
	 */
	public static Boolean isQNameMatching(MessageFieldNode node) {
		if (node != null) {
			Boolean qnameMatching = isQNameMatchingLeaf((MessageFieldNode) node.getParent());
			if (qnameMatching == null) {
				qnameMatching = isQNameMatchingRoot(node);
			}
			return qnameMatching;
		} else {
			return null;
		}
	}

	/**
	 * Looks only at the given node's own group; it returns null when that group has no
	 * ElementValidateAction.
	 */
	private static Boolean isQNameMatchingRoot(MessageFieldNode root) {
		ElementValidateAction fa = (ElementValidateAction) GeneralUtils.getFirstInstanceOf(ElementValidateAction.class, root.getFieldActionGroup());
		if (fa != null) {
			return fa.isQNameMatching();
		} else {
			return null;
		}
	}

	/**
	 * The walk keeps overwriting result while each node carries an ElementValidateAction, so the
	 * topmost node of the unbroken run wins, even if its value is null. Example: the parent has
	 * LOCAL_NAME, the grandparent has QNAME, and the next node up has no such action; the walk
	 * returns true from the grandparent. A null start returns null at once.
	 */
	private static Boolean isQNameMatchingLeaf(MessageFieldNode node) {
		Boolean result = null;
		while (node != null) {
			ElementValidateAction fa = (ElementValidateAction) GeneralUtils.getFirstInstanceOf(ElementValidateAction.class, node.getFieldActionGroup());
			if (fa != null) {
				result = fa.isQNameMatching();
				node = (MessageFieldNode) node.getParent();
			} else {
				return result;
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.talnoro.fieldactions.FieldAction#process
	 */
	@Override
	public void process (FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputObject) {
		// The any-order flag is set before either pass so both passes see it.
		context.setAnyOrder(isAnyFieldOrder());
		MessageFieldNode expectedNode = (MessageFieldNode) sourceObject;
		MessageFieldNode actualNode = (MessageFieldNode) inputObject;

		// Only message (container) inputs are compared; a null or leaf input adds no results.
		if (actualNode != null && actualNode.isMessage()) {
			// Received children are gathered first because their keys are handed to the
			// expected-side lookup.
			Map<String, MessageFieldNode> receivedChildren = MessageProcessingUtils.getChildren(actualNode, PathObject.caching(QNameUtils.getQNameProvider(context)), context.getInputParentPath(), null, null, context);
			// removeAttributes takes entries out of the map it is given, so afterwards
			// receivedChildren holds only non-attribute children.
			Map<String, MessageFieldNode> receivedAttributes = removeAttributes(receivedChildren);
			Map<String, MessageFieldNode> sourceChildren = MessageProcessingUtils.getChildren(expectedNode, PathObject.caching(QNameUtils.getQNameProvider(context)), context.getSourceParentPath(), receivedChildren.keySet(), MessageProcessingUtils.isEmptyXmlText(context.getTagDataStore()), context);
			Map<String, MessageFieldNode> sourceAttributes = removeAttributes(sourceChildren);
			// Counted before the passes and passed as the starting offset of the child pass, after
			// the attribute pass that starts at 0.
			int numOfAttributes = sourceAttributes.size();

			processMessageValidationRules(context, resultSet, expectedNode, actualNode, receivedAttributes, sourceAttributes, true, 0, s_namespaceDeclaration);
			processMessageValidationRules(context, resultSet, expectedNode, actualNode, receivedChildren, sourceChildren, false, numOfAttributes, s_commentsAndProcessingInstrucutions);
		}
	}

	@Override
	protected boolean isMissingSourceChildrenAllowed(FieldActionProcessingContext context, Collection<MessageFieldNode> missingSourceChildren) {
		// The ignore option accepts any missing children without inspecting them.
		if (isIgnoreNonPresentFields()) {
			return true;
		}
		return isEmptyTextNodesAndNSDeclarationsOnly(context, missingSourceChildren, false);
	}

	@Override
	protected boolean isExtraReceivedChildrenAllowed(FieldActionProcessingContext context, Collection<MessageFieldNode> extraReceivedChildren) {
		// The ignore option accepts any extra children without inspecting them.
		if (isIgnoreExtraFields()) {
			return true;
		}
		return isEmptyTextNodesAndNSDeclarationsOnly(context, extraReceivedChildren, true);
	}

	/**
	 * Tests if a collection of MessageFieldNodes contains only namespace
	 * declarations, nodes that validate against an empty text node and
	 * optional nodes.
	 *
	 * @param missingNodes
	 *            the nodes to test.
	 * @param isRecievedNode
	 *            if the nodes came from the input (true) or the source (false).
	 * @return true if every node is a namespace declaration, validates an empty
	 *         text node or is optional.
	 */
	private boolean isEmptyTextNodesAndNSDeclarationsOnly(FieldActionProcessingContext context, Iterable<MessageFieldNode> missingNodes, boolean isRecievedNode) {
		// Returns false at the first node that is not a namespace declaration, does not validate
		// an empty text node and is not optional. An empty collection returns true.
		for (MessageFieldNode messageFieldNode : missingNodes) {
			if (!isNamespaceDeclaration(messageFieldNode)) {
				// Does this node validate an empty text node?
				if (!validatesEmptyTextNode(messageFieldNode, isRecievedNode, context)) {
					if (!messageFieldNode.isOptional()) {
						// Failed to validate an empty text node so report that
						// the file contains errors.
						return false;
					}
				}
			}
		}

		// If we get this far all errors were namespace declarations,
		// optional nodes or against an empty text node.
		return true;
	}

	/**
	 * Tests if the supplied MessageFieldNode is a namespace declaration.
	 * 
	 * @param messageFieldNode
	 *            the node to test.
	 * @return true if the supplied MessageFieldNode is a namespace declaration
	 *         used when ignoring any namespace declarations.
	 */
	private static boolean isNamespaceDeclaration(MessageFieldNode messageFieldNode) {
		// Any name starting with "xmlns" matches, so both "xmlns" and "xmlns:ns1" count, but only
		// on nodes whose meta type is an attribute.
		if (messageFieldNode.getName().startsWith("xmlns") && "xml.Attribute".equals(messageFieldNode.getMetaType())) {
			return true;
		}

		return false;
	}

	/**
	 * Creates an empty text node element.
	 * 
	 * @param sourceNode
	 *            if the node should be a source node.
	 * @return an empty text node element.
	 */
	private static MessageFieldNode createEmptyTextNode(boolean sourceNode) {
		MessageFieldNode mfn = null;
		// Create empty text node
		if (sourceNode) {
			mfn = SubscriberMessageFieldNodes.create();
		} else {
			mfn = MessageFieldNodes.create();
		}

		// Value and expression are both an empty STRING, with text meta type, so the node stands
		// for element text with no content.
		Type t = NativeTypes.STRING.getInstance();
		mfn.setValue("", t);
		mfn.setExpression("", t);
		mfn.setMetaType("xml.Text");

		return mfn;
	}

	/**
	 * Validate an "empty" text node defined in the source, this is an empty node
	 * in the schema but is physically present in the document.
	 * 
	 * @param messageFieldNode
	 *            the node to check if it validates an empty node.
	 * @param isRecievedNode
	 *            if the node came from the input (true) or the source (false).
	 * @return true if the node validates an empty text node.
	 */
	private static boolean validatesEmptyTextNode(MessageFieldNode messageFieldNode, boolean isRecievedNode, FieldActionProcessingContext context) {
		// Validate node against an empty text node
		ActionResultCollection results = new ActionResultList();
		results.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		// The probe runs against a new DefaultFieldActionProcessingContext built from the caller's
		// context, not against the caller's instance.
		context = new DefaultFieldActionProcessingContext(context);
		
		MessageFieldNode emptyTextNode = createEmptyTextNode(isRecievedNode);
		// For a received node, the empty node's action group judges it. A received node that
		// isNull is not processed, which leaves results empty and counts as validating. For an
		// expected node, its own action group judges the empty node.
		if (isRecievedNode) {
			if (messageFieldNode.isNull() == false) {
				emptyTextNode.getFieldActionGroup().process(context, results, emptyTextNode, messageFieldNode);
			}			
		} else {
			messageFieldNode.getFieldActionGroup().process(context, results, messageFieldNode, emptyTextNode);
		}	

		// The node validates exactly when the probe recorded no results.
		return results.asCollection().isEmpty();
	}

	/**
	 * Removes the attributes from a child map and returns them in another map.
	 * 
	 * @param children
	 *            the set of children.
	 * @return the attributes.
	 */
	private Map<String, MessageFieldNode> removeAttributes(Map<String, MessageFieldNode> children) {
		Map<String, MessageFieldNode> attributes = new HashMap<String, MessageFieldNode>();
		// Keys are gathered in full before any removal, so children is not changed while its entry
		// set is being iterated.
		transfer(getPathsToAttributes(children), children, attributes);
		return attributes;
	}

	private void transfer(List<String> keys, Map<String, MessageFieldNode> source, Map<String, MessageFieldNode> target) {
		for (String key : keys) {
			// The value removed from source is the one put into target, so every key ends up in
			// exactly one of the two maps.
			target.put(key, source.remove(key));
		}
	}

	/**
	 * Returns the paths to any attributes contained within the supplied children
	 * set.
	 * 
	 * @param receivedChildren
	 *            the set of children.
	 * @return the attributes.
	 */
	private List<String> getPathsToAttributes(Map<String, MessageFieldNode> receivedChildren) {
		List<String> attributes = new ArrayList<String>();
		for (Map.Entry<String, MessageFieldNode> entry : receivedChildren.entrySet()) {
			String key = entry.getKey();
			MessageFieldNode node = entry.getValue();
			// Is this an attribute?
			if ("xml.Attribute".equals(node.getMetaType())) {
				attributes.add(key);
			}
		}
		return attributes;
	}

	/**
	 * Copies this field action's configuration into the target action.
	 * 
	 * @param target
	 *            the field action to receive this field action's property values.
	 * @throws IllegalArgumentException
	 *             if the supplied target is not an ElementValidateAction.
	 */
	@Override
	protected ElementValidateAction copyTo(AbstractFieldAction target) {
		// Only ElementValidateAction targets are accepted, because the matching mode has nowhere
		// to go on other types.
		if (target instanceof ElementValidateAction) {
			ElementValidateAction eva = (ElementValidateAction) target;
			super.copyTo(eva);
			eva.setMatching(getMatching());
			return eva;
		} else {
			throw new IllegalArgumentException("the target was not an instance of ElementValidateAction " + target.getClass());
		}
	}

	private static final String CONFIG_MATCHING = "matching";

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		// The mode is written only when the config already has a "fieldAction" child after
		// super.saveState, and only when the mode is non-null.
		Config child = config.getChild("fieldAction");
		if (child != null) {
			if (getMatching() != null) {
				child.set(CONFIG_MATCHING, getMatching().name());
			}
		}
	}

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		Config child = config.getChild("fieldAction");
		if (child != null) {
			// A missing entry restores QNAME. NameMatching.valueOf throws IllegalArgumentException
			// for a name that is not a constant of the enum.
			String matching = child.getString(CONFIG_MATCHING, NameMatching.QNAME.name());
			setMatching(NameMatching.valueOf(matching));
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Matching is mixed into the hash because equals compares it too.
		result = prime * result + ((this.matching == null) ? 0 : this.matching.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ElementValidateAction other = (ElementValidateAction) obj;
		// Enum constants are singletons, so identity comparison is enough.
		if (this.matching != other.matching)
			return false;
		return true;
	}

	/**
	 * The set is filled once in the static initializer, and apply tests membership of the node's
	 * meta type. A null meta type never matches.
	 */
	private static final class CommentsAndProcessingInstructions implements Predicate<MessageFieldNode> {
		private static final Set<String> s_toRemove = new HashSet<String>();
		
		static {
			s_toRemove.add("xml.Comment");
			s_toRemove.add("xml.Processing Instruction");
		}
		@Override
		public boolean apply(MessageFieldNode t) {
			return s_toRemove.contains(t.getMetaType());
		}
	}
}
