package com.talnoro.fieldactions.validate.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.xml.QName;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * Validates a message node's children against the expected ones, reporting as warnings the fields
 * that are out of order, missing or unexpected. When an ignore-after name is set, the whole action
 * only records that name on the context and does no validation of its own.
 */
public class MessageValidateAction extends ValidateFieldAction {

	/**
	 * Defaults used only by restoreState when a saved configuration lacks the key. New instances
	 * take their defaults from system properties in resetToDefaults instead.
	 */
	@Deprecated
	private static boolean DEPRECATED_DEFAULT_ORDER_FLAG = true;
	@Deprecated
	private static boolean DEPRECATED_DEFAULT_NON_PRESENT_FLAG = false;
	@Deprecated
	private static boolean DEPRECATED_DEFAULT_EXTRA_FLAG = true;

	public static final String NAME = GHMessages.ValidateAction_validateMsgChild;

	public static final String ANY_ORDER = "anyOrder"; //$NON-NLS-1$
	public static final String FUZZY = "fuzzy"; //$NON-NLS-1$

	public static final String IGNORE_NON_PRESENT = "ignoreNonPresent"; //$NON-NLS-1$

	public static final String IGNORE_EXTRA = "ignoreExtra"; //$NON-NLS-1$

	private static final String IGNORE_AFTER_NAMESPACE = "ignoreAfterNS"; //$NON-NLS-1$

	private static final String IGNORE_AFTER_NAME = "ignoreAfterName"; //$NON-NLS-1$

	private static final String MISSING_FIELDS_MSG = GHMessages.MessageValidateAction_missingFieldMsg;

	private static final String FIELDS_OUT_OF_ORDER_MSG = GHMessages.MessageValidateAction_fieldNotInOrder;

	private static final String FIELD_NOT_FOUND = GHMessages.MessageValidateAction_fieldNotFound;

	private static final String RECD_FIELD_UNEXPECTED = GHMessages.MessageValidateAction_receivedUnExpectfield;

	private static final String FOUND_FIELD_UNEXPECTED = GHMessages.MessageValidateAction_unExpectfieldFound;

	private boolean m_anyFieldOrder;

	private boolean m_fuzzy;

	private boolean m_ignoreNonPresentFields;

	private boolean m_ignoreExtraFields;

	private String m_ignoreAfterNamespace;

	private String m_ignoreAfterName;

	public MessageValidateAction() {
		this(false);
	}

	/**
	 * Clones pass true so the defaults are not read, because copyTo overwrites every field
	 * straight afterwards.
	 */
	protected MessageValidateAction(boolean clone) {
		if (!clone) {
			resetToDefaults();
		}
	}

	/**
	 * @return the fuzzy
	 */
	public boolean isFuzzy() {
		return m_fuzzy;
	}

	/**
	 * @param fuzzy
	 *            the fuzzy to set
	 */
	public void setFuzzy(boolean fuzzy) {
		m_fuzzy = fuzzy;
	}

	public boolean isAnyFieldOrder() {
		return m_anyFieldOrder;
	}

	public void setAnyFieldOrder(boolean anyFieldOrder) {
		m_anyFieldOrder = anyFieldOrder;
	}

	public boolean isIgnoreExtraFields() {
		return m_ignoreExtraFields;
	}

	public void setIgnoreExtraFields(boolean ignoreExtraFields) {
		m_ignoreExtraFields = ignoreExtraFields;
	}

	public boolean isIgnoreNonPresentFields() {
		return m_ignoreNonPresentFields;
	}

	public void setIgnoreNonPresentFields(boolean ignoreNonPresentFields) {
		m_ignoreNonPresentFields = ignoreNonPresentFields;
	}

	/**
	 * @return the ignoreAfterNamespace
	 */
	public String getIgnoreAfterNamespace() {
		return m_ignoreAfterNamespace;
	}

	/**
	 * @param namespaceURI
	 *            the ignoreAfterNamespace to set
	 */
	public void setIgnoreAfterNamespace(String namespaceURI) {
		// A blank or whitespace-only namespace is stored as null, so toString, equals and
		// saveState see a single "unset" value.
		if (namespaceURI != null && namespaceURI.trim().isEmpty()) {
			namespaceURI = null;
		}
		m_ignoreAfterNamespace = namespaceURI;
	}

	/**
	 * @return the ignoreAfterName
	 */
	public String getIgnoreAfterName() {
		return m_ignoreAfterName;
	}

	/**
	 * @param name
	 *            the ignoreAfterName to set
	 */
	public void setIgnoreAfterName(String name) {
		// A blank name is stored as null. A null name switches process and toString back to normal
		// validation mode.
		if (name != null && name.trim().isEmpty()) {
			name = null;
		}
		m_ignoreAfterName = name;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		// Fixed type code returned for this action.
		return ValidateAction.MESSAGE_TYPE;
	}

	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputNode) {

		// Ignore-after mode does not compare any children. The first such action to run sets the
		// context's QName, and later ones keep it.
		if (getIgnoreAfterName() != null) {
			if (context.getIgnoreAfterQName() == null) {
				String namespace = StringUtils.isEmpty(getIgnoreAfterNamespace()) ? null : getIgnoreAfterNamespace();
				String localPart = StringUtils.isEmpty(getIgnoreAfterName()) ? null : getIgnoreAfterName();

				context.setIgnoreAfterQName(new QName(namespace, localPart));
			}
			return;
		}

		context.setFuzzy(isFuzzy());

		MessageFieldNode expectedNode = (MessageFieldNode) sourceObject;
		MessageFieldNode actualNode = (MessageFieldNode) inputNode;
		// Children are compared only when the actual node exists and is a message. Otherwise
		// nothing is reported.
		if (actualNode != null && actualNode.isMessage()) {
			// Both maps are keyed by the same name provider and reference node, so a matching key
			// pairs an actual child with its expected counterpart.
			Map<?, MessageFieldNode> actualChildren = MessageProcessingUtils.getChildren(actualNode, new ContextAwareNameProvider(context), null, expectedNode);
			Map<?, MessageFieldNode> expectedChildren = MessageProcessingUtils.getChildren(expectedNode, new ContextAwareNameProvider(context), null, expectedNode);

			processMessageValidationRules(context, resultSet, expectedNode, expectedChildren, actualNode, actualChildren, false, null);
		}
	}

	/**
	 * Perform the validation using the input state of the two given field node trees.
	 *
	 * @param context
	 *            The field action processing context.
	 * @param resultSet
	 *            The action result collection to report issues onto.
	 * @param expectedNode
	 *            The expected message node.
	 * @param expectedChildren
	 *            A map of all expected child nodes.
	 * @param actualNode
	 *            The actual message node.
	 * @param actualChildren
	 *            A map of all actual child nodes.
	 * @param ignoreFieldOrder
	 *            Should field order be ignored.
	 * @param removeNonValidatingNodes
	 *            Selects unexpected actual children to leave out of the unexpected field check; may be null.
	 */
	protected final void processMessageValidationRules(FieldActionProcessingContext context, ActionResultCollection resultSet, MessageFieldNode expectedNode, Map<?, MessageFieldNode> expectedChildren, MessageFieldNode actualNode, Map<?, MessageFieldNode> actualChildren, boolean ignoreFieldOrder, Predicate<MessageFieldNode> removeNonValidatingNodes) {

		// Holds the expected index of the last matched child. Any later match with a lower index
		// is out of order. For example, with indexes 0, 2, 1, the 1 is flagged against the child
		// at 2.
		int previousOrderedIndex = -1;

		// The summary warning is added only once, while a per-field warning is added for every
		// inversion.
		boolean orderErrorReported = false;

		// check for unexpected and out of order fields
		Iterator<? extends Map.Entry<?, MessageFieldNode>> i = actualChildren.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<?, MessageFieldNode> entry = i.next();
			// Removing from both maps as matches are found leaves only missing fields in
			// expectedChildren and only unexpected fields in actualChildren. This mutates the maps
			// the caller passed in.
			MessageFieldNode expectedChild = expectedChildren.remove(entry.getKey());
			MessageFieldNode actualChild = entry.getValue();

			if (expectedChild != null) {
				i.remove();
				if (!ignoreFieldOrder && !isAnyFieldOrder()) {
					int currentIndex = expectedChild.getIndex();
					if (currentIndex < previousOrderedIndex) {
						if (!orderErrorReported) {
							resultSet.add(new ActionResultImpl(expectedNode, actualNode, this, ActionResultCollection.ResultLevel.WARNING, FIELDS_OUT_OF_ORDER_MSG));
							orderErrorReported = true;
						}
						// add another message indicating which field is out of order
						MessageFieldNode lastChild = expectedNode.getChild(previousOrderedIndex);
						// The warning is attached to the expected child at the previous index,
						// because that is the one the out-of-order actual field should have
						// preceded.
						resultSet.add(new ActionResultImpl(lastChild, lastChild, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.MessageValidateAction_notFollowield, MessageProcessingUtils.getPath(actualChild, NameProvider.IDENTITY))));
					}
					// Updated even after an inversion, so each later field is compared with the
					// most recent match rather than the maximum so far.
					previousOrderedIndex = currentIndex;
				}
			}
		}

		// now 'expectedChildren' contains any missing fields (if we are not ignoring missing fields) and
		// actualChildren contains any unexpected fields

		// check for missing source children
		if (!isMissingSourceChildrenAllowed(context, expectedChildren.values())) {
			resultSet.add(new ActionResultImpl(expectedNode, actualNode, this, ActionResultCollection.ResultLevel.WARNING, MISSING_FIELDS_MSG));

			// Fields allowed to be missing are skipped here, even though any one disallowed field
			// triggers the summary.
			for (MessageFieldNode field : expectedChildren.values()) {
				if (!isMissingExpectedChildAllowed(context, field)) {
					resultSet.add(new ActionResultImpl(field, field, this, ActionResultCollection.ResultLevel.WARNING, FIELD_NOT_FOUND));
				}
			}
		}

		// remove the non-validating nodes before checking for unexpected children
		X_removeNonValidatingNodes(actualChildren.values(), removeNonValidatingNodes);

		// check for unexpected actual children
		if (!isUnexpectedChildrenAllowed(context, actualChildren.values())) {
			// flag that unexpected children were found.
			resultSet.add(new ActionResultImpl(expectedNode, actualNode, this, ActionResultCollection.ResultLevel.WARNING, RECD_FIELD_UNEXPECTED));

			for (MessageFieldNode field : actualChildren.values()) {
				resultSet.add(new ActionResultImpl(field, field, this, ActionResultCollection.ResultLevel.WARNING, FOUND_FIELD_UNEXPECTED));
			}
			// The unexpected-field check runs last, so this return has no effect on what is
			// reported.
			return;
		}
	}

	/**
	 * Removes in place from the map's value view, which also removes the entries from the backing
	 * map. A null predicate removes nothing.
	 */
	private void X_removeNonValidatingNodes(Collection<MessageFieldNode> receivedChildren, Predicate<MessageFieldNode> removeNonValidatingNodes) {
		if (removeNonValidatingNodes == null) {
			return;
		}

		Iterator<MessageFieldNode> j = receivedChildren.iterator();
		while (j.hasNext()) {
			MessageFieldNode n = j.next();
			if (removeNonValidatingNodes.apply(n)) {
				j.remove();
			}
		}
	}

	/**
	 * Tests to see if the missing expected children are allowed, and do not cause validation errors. This API
	 * allows extenders of this action to customize which missing children are reported as missing and which are
	 * not.
	 * <p>
	 * This method tests {@link #isIgnoreNonPresentFields()}, and if not ignoring missing fields performs a
	 * test on each child to see if it allowed to be missing.
	 *
	 * @param context
	 *            the field action processing context.
	 * @param missingSourceChildren
	 *            the collection of missing expected source node children.
	 * @return
	 *         <code>true</code> if the missing source children are allowed and do not cause a validation
	 *         error.
	 */
	public boolean isMissingSourceChildrenAllowed(FieldActionProcessingContext context, Collection<MessageFieldNode> missingSourceChildren) {

		// Returns true for an empty collection, so no summary warning is added when nothing is
		// missing.
		if (isIgnoreNonPresentFields() || missingSourceChildren.isEmpty()) {
			return true;
		}

		// check each missing child to see if it is allowed to be missing
		for (MessageFieldNode node : missingSourceChildren) {
			if (!isMissingExpectedChildAllowed(context, node)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests to see if a missing expected child is allowed, and does not cause a validation error. This API
	 * allows extenders of this action to customize which missing children are reported as missing and which are
	 * not.
	 * <p>
	 * This method tests to see if the node is optional or is an empty XML text node that the element
	 * validation accepts.
	 *
	 * @param context
	 *            the field action processing context.
	 * @param node
	 *            the expected source node child.
	 * @return
	 *         <code>true</code> if the missing source child is allowed and does not cause a validation
	 *         error.
	 */
	protected boolean isMissingExpectedChildAllowed(FieldActionProcessingContext context, MessageFieldNode node) {
		// Besides optional nodes, an empty XML text node that the element validation accepts also
		// counts as allowed to be missing.
		if (isOptional(context, node) || ElementValidateAction.validatesEmptyXmlTextNode(node, context)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests to see if the node is optional, and hence allowed to be missing. This API allows extenders of this
	 * action to customize which missing children are reported as missing and which are not.
	 * <p>
	 * This checks to see if the message node is optional.
	 *
	 * @param context
	 *            the field action processing context.
	 * @param node
	 *            the expected source node child.
	 * @return
	 *         <code>true</code> if the node is optional.
	 */
	protected boolean isOptional(FieldActionProcessingContext context, MessageFieldNode node) {
		return node.isOptional();
	}

	/**
	 * Tests to see if the unexpected children are allowed, and do not cause validation errors. This API
	 * allows extenders of this action to customize which unexpected children are reported and which are not
	 * <p>
	 * This method tests {@link #isIgnoreExtraFields()}, and if not ignoring extra fields performs a test on each child
	 * to see if it allowed to be there.
	 *
	 * @param context
	 *            the field action processing context.
	 * @param extraReceivedChildren
	 *            the collection of extra received node children.
	 * @return
	 *         <code>true</code> if the unexpected children are allowed and do not cause a validation
	 *         error.
	 */
	protected boolean isUnexpectedChildrenAllowed(FieldActionProcessingContext context, Collection<MessageFieldNode> extraReceivedChildren) {
		if (isIgnoreExtraFields() || extraReceivedChildren.isEmpty()) {
			return true;
		}

		// check each extra child to see if it is allowed to be there
		for (MessageFieldNode node : extraReceivedChildren) {
			if (!isUnexpectedChildAllowed(context, node)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests to see if an unexpected child is allowed, and does not cause validation errors. This API
	 * allows extenders of this action to customize which unexpected children are reported and which are not
	 * <p>
	 * This method tests to see if an XML element node allows an empty string message as an additional child
	 *
	 * @param context
	 *            the field action processing context.
	 * @param node
	 *            the received node to be considered.
	 * @return
	 *         <code>true</code> if the unexpected child is allowed and does not cause a validation
	 *         error.
	 */
	protected boolean isUnexpectedChildAllowed(FieldActionProcessingContext context, MessageFieldNode node) {
		return ElementValidateAction.isAllowedAsAddtionalEmptyTextNode(node, context);
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new MessageValidateAction(true));
	}

	@Override
	public <T extends FieldAction> T copyTo(T target) {
		// Each setter normalises blank strings again, so the copy matches even if the source
		// fields were set directly.
		super.copyTo(target);

		if (target instanceof MessageValidateAction) {
			MessageValidateAction mva = (MessageValidateAction) target;
			mva.setFuzzy(isFuzzy());
			mva.setAnyFieldOrder(isAnyFieldOrder());
			mva.setIgnoreExtraFields(isIgnoreExtraFields());
			mva.setIgnoreNonPresentFields(isIgnoreNonPresentFields());
			mva.setIgnoreAfterNamespace(getIgnoreAfterNamespace());
			mva.setIgnoreAfterName(getIgnoreAfterName());
		}
		return target;
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		Config child = config.getChild("fieldAction");
		if (child != null) {
			// The fuzzy flag is written only when it differs from anyOrder. restoreState defaults
			// fuzzy to anyOrder, so omitting it round-trips to the same value.
			if (isAnyFieldOrder() != isFuzzy()) {
				child.set(FUZZY, isFuzzy());
			} else {
				child.getParameters_remove(FUZZY);
			}
			child.set(ANY_ORDER, isAnyFieldOrder());
			child.set(IGNORE_NON_PRESENT, isIgnoreNonPresentFields());
			child.set(IGNORE_EXTRA, isIgnoreExtraFields());
			child.set(IGNORE_AFTER_NAMESPACE, getIgnoreAfterNamespace());
			child.set(IGNORE_AFTER_NAME, getIgnoreAfterName());
		}
	}

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		Config child = config.getChild("fieldAction");
		if (child != null) {
			// A missing anyOrder key falls back to the deprecated default of true, not to the
			// system-property default.
			boolean anyOrder = child.getBoolean(ANY_ORDER, DEPRECATED_DEFAULT_ORDER_FLAG);
			setAnyFieldOrder(anyOrder);
			setFuzzy(child.getBoolean(FUZZY, anyOrder));
			setIgnoreNonPresentFields(child.getBoolean(IGNORE_NON_PRESENT, DEPRECATED_DEFAULT_NON_PRESENT_FLAG));
			setIgnoreExtraFields(child.getBoolean(IGNORE_EXTRA, DEPRECATED_DEFAULT_EXTRA_FLAG));
			setIgnoreAfterNamespace(child.getString(IGNORE_AFTER_NAMESPACE, null));
			setIgnoreAfterName(child.getString(IGNORE_AFTER_NAME, null));
		}
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Ignore-after mode describes only the target, with the namespace first when one is
		// present.
		if (getIgnoreAfterName() != null) {
			sb.append(GHMessages.MessageValidateAction_IgnoreFieldsAfter);
			if (getIgnoreAfterNamespace() != null) {
				sb.append(getIgnoreAfterNamespace()).append(", "); //$NON-NLS-1$
			}
			sb.append(getIgnoreAfterName());
		} else {
			if (isAnyFieldOrder()) {
				sb.append(GHMessages.MessageValidateAction_IgnoreFieldOrdering);
			} else {
				sb.append(GHMessages.MessageValidateAction_NoticeFieldOrdering);
			}
			sb.append(", "); //$NON-NLS-1$

			if (isIgnoreExtraFields()) {
				sb.append(GHMessages.MessageValidateAction_IgnoreExtraFields);
			} else {
				sb.append(GHMessages.MessageValidateAction_NoticeExtraFields);
			}
			sb.append(", "); //$NON-NLS-1$

			if (isIgnoreNonPresentFields()) {
				sb.append(GHMessages.MessageValidateAction_IgnoreMissingFields);
			} else {
				sb.append(GHMessages.MessageValidateAction_NoticeMissingFields);
			}
		}

		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(m_anyFieldOrder, m_fuzzy, m_ignoreAfterName, m_ignoreAfterNamespace, m_ignoreExtraFields, m_ignoreNonPresentFields);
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
		MessageValidateAction other = (MessageValidateAction) obj;
		if (m_anyFieldOrder != other.m_anyFieldOrder)
			return false;
		if (m_fuzzy != other.m_fuzzy)
			return false;
		if (!Objects.equals(m_ignoreAfterName, other.m_ignoreAfterName))
			return false;
		if (!Objects.equals(m_ignoreAfterNamespace, other.m_ignoreAfterNamespace))
			return false;
		if (m_ignoreExtraFields != other.m_ignoreExtraFields)
			return false;
		if (m_ignoreNonPresentFields != other.m_ignoreNonPresentFields)
			return false;
		return true;
	}

	public void resetToDefaults() {
		// Each flag is true only when its system property is "true", ignoring case. An absent
		// property gives false.
		m_anyFieldOrder = Boolean.valueOf(System.getProperty(ANY_ORDER));
		// By default fuzzy follows anyOrder, which matches the implicit default that saveState and
		// restoreState rely on.
		m_fuzzy = m_anyFieldOrder;
		m_ignoreNonPresentFields = Boolean.valueOf(System.getProperty(IGNORE_NON_PRESENT));
		m_ignoreExtraFields = Boolean.valueOf(System.getProperty(IGNORE_EXTRA));
		m_ignoreAfterNamespace = null;
		m_ignoreAfterName = null;
	}

}
