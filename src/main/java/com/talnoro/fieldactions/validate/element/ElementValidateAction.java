/*
 * Validates an XML element by comparing expected and actual children, with attributes handled
 * apart from the others. process removes attribute children from both child maps and runs the
 * inherited rule processing twice. The first pass covers attributes and filters namespace
 * declarations; the second covers other children and filters comments and processing instructions.
 * Names are matched by qualified or local name according to the NameMatching setting, which is
 * read from preferences when set to PREFERENCE. Static helpers find that setting on a node or its
 * ancestors, and dry-run a node's field action group against fixed empty or nil text nodes to
 * decide whether empty text may be accepted.
 */
package com.talnoro.fieldactions.validate.element;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ElementValidateAction extends MessageValidateAction {

	public static final String NAME = GHMessages.ValidateAction_validateElement;

	/**
	 * The filter for the non-attribute pass: it matches the comment and processing-instruction
	 * metatypes.
	 */
	private static final Predicate<MessageFieldNode> s_commentsAndProcessingInstrucutions = new CommentsAndProcessingInstructions();

	/**
	 * The filter for the attribute pass: it matches xmlns-prefixed attributes.
	 */
	private static final Predicate<MessageFieldNode> s_namespaceDeclaration = new Predicate<MessageFieldNode>() {
		@Override
		public boolean apply(MessageFieldNode node) {
			return isNamespaceDeclaration(node);
		}
	};

	/**
	 * Java initialises a nested holder class on first access, so these fixed nodes are built only
	 * when first referenced, not when ElementValidateAction loads.
	 */
	static class LazyCyclicDependencyConstants {
		/**
		 * The expected node comes from SubscriberMessageFieldNodes and the actual nodes from
		 * MessageFieldNodes. An empty string versus null separates empty text from nil text.
		 */
		static final MessageFieldNode EXPECTED_EMPTY_TEXT_NODE = createXmlTextNode(SubscriberMessageFieldNodes.create(), "");
		static final MessageFieldNode ACTUAL_EMPTY_TEXT_NODE = createXmlTextNode(MessageFieldNodes.create(), "");
		static final MessageFieldNode ACTUAL_NIL_TEXT_NODE = createXmlTextNode(MessageFieldNodes.create(), null);
	}

	/**
	 * Sets value and expression to the same STRING-typed value and marks the node xml.Text, so
	 * validators treat it as an XML text node.
	 */
	private static MessageFieldNode createXmlTextNode(MessageFieldNode mfn, String value) {
		Type t = NativeTypes.STRING.getInstance();
		mfn.setValue(value, t);
		mfn.setExpression(value, t);
		mfn.setMetaType("xml.Text");
		return mfn;
	}

	private static final class CommentsAndProcessingInstructions implements Predicate<MessageFieldNode> {
		private static final Set<String> s_toRemove = new HashSet<>();
		static {
			s_toRemove.add("xml.Comment");
			s_toRemove.add("xml.Processing Instruction");
		}

		@Override
		public boolean apply(MessageFieldNode t) {
			return s_toRemove.contains(t.getMetaType());
		}
	}

	/**
	 * Defaults to PREFERENCE, which defers to the global preference each time isQNameMatching
	 * runs.
	 */
	private NameMatching matching = NameMatching.PREFERENCE;
	private static final String CONFIG_MATCHING = "matching";

	public ElementValidateAction() {
		this(false);
	}

	/**
	 * cloneAction passes true and the public constructor passes false to the superclass.
	 */
	private ElementValidateAction(boolean forClone) {
		super(forClone);
	}

	public ElementValidateAction.NameMatching getMatching() {
		return this.matching;
	}

	public void setMatching(ElementValidateAction.NameMatching matching) {
		this.matching = matching;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ValidateAction.ELEMENT_TYPE;
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new ElementValidateAction(true));
	}

	/**
	 * When isQNameMatching yields null, the context keeps whatever QName setting it already had.
	 */
	public void preProcess( FieldActionProcessingContext context, FieldActionObject sourceObject) {
		Boolean qname = isQNameMatching();
		if (qname != null) {
			context.setQNameMatching(qname);
		}
	}

	/**
	 * QNAME gives true, LOCAL_NAME gives false, and PREFERENCE parses "xml.qname.matching". With
	 * Boolean.valueOf, any text but "true" (ignoring case) is false. The result is null when
	 * matching is null or the preference is unset.
	 */
	private Boolean isQNameMatching() {
		if (getMatching() != null) {
			switch (getMatching()) {
				case QNAME :
					return true;
				case LOCAL_NAME :
					return false;
				case PREFERENCE :
					String value = PreferenceManager.getInstance().getValue( "xml.qname.matching");
					if (value != null) {
						return Boolean.valueOf(value);
					}
			}
		}
		return null;
	}

	/**
	 * Checks the parent chain first and falls back to the node's own actions only when that yields
	 * null.
	 */
	public static Boolean isQNameMatching(MessageFieldNode node) {
		if (node != null) {
			Boolean result = isQNameMatchingLeaf(node.getParent());
			if (result != null)
				return result;
			return isQNameMatchingRoot(node);
		}
		return null;
	}

	private static Boolean isQNameMatchingRoot(MessageFieldNode root) {
		ElementValidateAction action = GeneralUtils.getFirstInstanceOf(ElementValidateAction.class, root.getFieldActionGroup());
		if (action != null) {
			return action.isQNameMatching();
		}
		return null;
	}

	/**
	 * Walks upward while each node carries an ElementValidateAction, keeping the last value read,
	 * so the topmost node of that unbroken run decides. It stops at the first node without one.
	 * For example, parent LOCAL_NAME, grandparent QNAME and no action above gives true.
	 */
	private static Boolean isQNameMatchingLeaf(MessageFieldNode node) {
		Boolean result = null;
		while (node != null) {
			ElementValidateAction action = GeneralUtils.getFirstInstanceOf(ElementValidateAction.class, node.getFieldActionGroup());
			if (action != null) {
				result = action.isQNameMatching();
				node = node.getParent();
			} else
				break;
		}
		return result;
	}

	@Override 
	public void process( FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputObject) {

		// The fuzzy setting is copied into the context before children are collected.
		context.setFuzzy(isFuzzy());
		MessageFieldNode expectedNode = (MessageFieldNode) sourceObject;
		MessageFieldNode actualNode = (MessageFieldNode) inputObject;

		// Attributes are not like other children and need to be validated
		// differently.

		if (actualNode != null && actualNode.isMessage()) {
			// Both sides are keyed with the context's naming rules and the expected node, so the
			// QName setting decides which children pair up.
			Map<?, MessageFieldNode> actualChildren = MessageProcessingUtils.getChildren(actualNode, new ContextAwareNameProvider( context), context, expectedNode);
			Map<?, MessageFieldNode> expectedChildren = MessageProcessingUtils.getChildren(expectedNode, new ContextAwareNameProvider( context), context, expectedNode);

			// remove the attributes - they will be compared later
			Map<?, MessageFieldNode> receivedAttributes = removeAttributes(actualChildren);
			Map<?, MessageFieldNode> sourceAttributes = removeAttributes(expectedChildren);

			// Passes true for the attribute pass and false for the child-element pass below.
			processMessageValidationRules(context, resultSet, expectedNode, sourceAttributes, actualNode, receivedAttributes, true, s_namespaceDeclaration);
			processMessageValidationRules(context, resultSet, expectedNode, expectedChildren, actualNode, actualChildren, false, s_commentsAndProcessingInstrucutions);
		}

	}

	@Override
	protected boolean isMissingExpectedChildAllowed( FieldActionProcessingContext context, MessageFieldNode node) {
		// A namespace declaration may be missing from the actual message without failing
		// validation.
		return super.isMissingExpectedChildAllowed(context, node) || isNamespaceDeclaration(node);
	}

	@Override
	protected boolean isUnexpectedChildAllowed( FieldActionProcessingContext context, MessageFieldNode node) {
		// An extra namespace declaration in the actual message is likewise accepted.
		return super.isUnexpectedChildAllowed(context, node) || isNamespaceDeclaration(node);
	}

	private static boolean isNamespaceDeclaration(MessageFieldNode node) {
		// Both an xmlns prefix and the attribute metatype are required. An "xmlns:a" attribute
		// matches, but an element named "xmlnsFoo" does not.
		if ( node.getName().startsWith("xmlns") && "xml.Attribute".equals( node.getMetaType()) ) return true; //$NON-NLS-1$ //$NON-NLS-2$ 
		return false;
	}

	/**
	 * Non-text nodes are never allowed and nil text always is. Other text is allowed only when the
	 * expected empty text node's actions raise no result against it.
	 */
	public static boolean isAllowedAsAddtionalEmptyTextNode( MessageFieldNode inputObject, FieldActionProcessingContext context ) {
		if ( !"xml.Text".equals(inputObject.getMetaType())) //$NON-NLS-1$
		{
			return false;
		}
		if (inputObject.isNull()) {
			return true;
		}

		return validatesWithoutErrors( context, LazyCyclicDependencyConstants.EXPECTED_EMPTY_TEXT_NODE, inputObject);
	}

	@Override
	protected boolean isOptional( FieldActionProcessingContext context, MessageFieldNode node) {
		if (super.isOptional(context, node)) {
			return true;
		}

		MessageFieldNode parent = node.getParent();
		if (parent == null) {
			return false;
		}

		// An implied empty child is considered only under an optional parent.
		if (!parent.isOptional()) {
			return false;
		}

		// If I am not my parents only child after removing optinals, then I am
		// not our parents implied child
		int requiredChildren = 0;
		for (MessageFieldNode child : parent.getChildren()) {
			if (!child.isOptional()) {
				requiredChildren++;
			}
		}
		if (requiredChildren > 1) {
			return false;
		}

		// validate the node to see if any validation tags will be triggered.
		if (!ElementValidateAction.validatesWithoutErrors( context, node, LazyCyclicDependencyConstants.ACTUAL_NIL_TEXT_NODE)) {
			return false;
		}

		// only valid for an XML field expander with the null values preference disabled
		FieldExpanderProperties s = FieldExpanderUtils.getNearestAncestorFieldExpanderProperties(node);
		if (!XMLFieldExpander.isXmlFieldExpander(s)) {
			return false;
		}

		// Finally, the nearest ancestor field expander must be the XML expander and must have null
		// values turned off.
		return !XMLFieldExpander.isNullValues(s);
	}

	/**
	 * True only for a text node whose actions raise nothing against an empty actual text.
	 */
	public static boolean validatesEmptyXmlTextNode( MessageFieldNode sourceObject, FieldActionProcessingContext context) {
		if (!"xml.Text".equals(sourceObject.getMetaType())) //$NON-NLS-1$
		{
			return false;
		}

		// see if anything applies
		return validatesWithoutErrors( context, sourceObject, LazyCyclicDependencyConstants.ACTUAL_EMPTY_TEXT_NODE);
	}

	private static boolean validatesWithoutErrors( FieldActionProcessingContext context, MessageFieldNode sourceObject, MessageFieldNode inputObject) {
		ActionResultCollection results = new ActionResultList();
		// Success means the collection stays empty after the dry run.
		results.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);

		// Runs the source node's whole field action group, not just this action.
		sourceObject.getFieldActionGroup().process(new DefaultFieldActionProcessingContext(context), results, sourceObject, inputObject);

		return results.asCollection().isEmpty();
	}

	/**
	 * Moves attribute entries out through the iterator, so the passed map must support removal.
	 * The returned map keeps the original keys.
	 */
	private static Map<?, MessageFieldNode> removeAttributes( Map<?, MessageFieldNode> children) {
		Map<Object, MessageFieldNode> attributes = new HashMap<>();
		for (Iterator<? extends Map.Entry<?, MessageFieldNode>> i = children.entrySet().iterator(); i.hasNext();) {
			Map.Entry<?, MessageFieldNode> entry = i.next();
			MessageFieldNode node = entry.getValue();
			if ("xml.Attribute".equals(node.getMetaType())) //$NON-NLS-1$
			{
				attributes.put(entry.getKey(), node);
				i.remove();
			}
		}
		return attributes;
	}

	@Override
	public <T extends FieldAction> T copyTo(T target) {
		super.copyTo(target);
		if (target instanceof ElementValidateAction) {
			ElementValidateAction eva = (ElementValidateAction) target;
			eva.setMatching(getMatching());
		}

		return target;
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		final Config child = config.getChild("fieldAction");
		// A null matching setting is not saved.
		if (child != null && getMatching() != null) {
			child.set(CONFIG_MATCHING, getMatching().name());
		}
	}

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		final Config child = config.getChild("fieldAction");
		if (child != null) {
			// A missing setting restores as QNAME, not as the field's PREFERENCE default. An
			// unknown name makes valueOf throw IllegalArgumentException.
			final String matching = child.getString(CONFIG_MATCHING, NameMatching.QNAME.name());
			setMatching(NameMatching.valueOf(matching));
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes matching into the superclass hash, consistent with equals.
		result = prime * result + ((this.matching == null) ? 0 : this.matching.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Requires the exact same class, so subclasses never equal this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ElementValidateAction other = (ElementValidateAction) obj;
		if (this.matching != other.matching) {
			return false;
		}
		return true;
	}

	public enum NameMatching {
		QNAME,
		LOCAL_NAME,
		PREFERENCE
	};

	/**
	 * Updates only the first ElementValidateAction in the node's group and returns it, or returns
	 * null when the group has none.
	 */
	public static ElementValidateAction setMatching(MessageFieldNode node, NameMatching matching) {
		for (FieldAction fieldAction : node.getFieldActionGroup()) {
			if (fieldAction instanceof ElementValidateAction) {
				((ElementValidateAction) fieldAction).setMatching(matching);
				return (ElementValidateAction) fieldAction;
			}
		}
		return null;
	}
}
