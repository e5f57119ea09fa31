package com.talnoro.a3.a3utils.fieldactions.validate.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.xml.QName;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Validates the children of a message node against the expected children: order, missing fields
 * and extra fields. When an ignore-after name is set, it only records that node in the processing
 * context and does no other validation.
 */
public class MessageValidateAction extends ValidateFieldAction {
    /**
     * Default values used when restoring a configuration which does not
     * contain these elements.
     */
    @Deprecated
    public static boolean DEPRECATED_DEFAULT_ORDER_FLAG = true;
    /**
     * Public and non-final, so any caller can change these restore defaults at run time for every
     * later restoreState call.
     */
    @Deprecated
    public static boolean DEPRECATED_DEFAULT_NON_PRESENT_FLAG = false;
    @Deprecated
    public static boolean DEPRECATED_DEFAULT_EXTRA_FLAG = true;

    public static final String NAME = GHMessages.ValidateAction_validateMsgChild;

    /**
     * These strings are both the keys written by saveState and read by restoreState, and the
     * system property names read by resetToDefaults, so renaming one breaks both saved
     * configurations and startup overrides.
     */
    public static final String ANY_ORDER = "anyOrder";
    public static final String IGNORE_NON_PRESENT = "ignoreNonPresent";
    public static final String IGNORE_EXTRA = "ignoreExtra";
    public static final String IGNORE_AFTER_NAMESPACE = "ignoreAfterNS";
    public static final String IGNORE_AFTER_NAME = "ignoreAfterName";

    protected static final String MISSING_FIELDS_MSG = GHMessages.MessageValidateAction_missingFieldMsg;
    protected static final String FIELDS_OUT_OF_ORDER_MSG = GHMessages.MessageValidateAction_fieldNotInOrder;
    protected static final String FIELD_NOT_FOUND = GHMessages.MessageValidateAction_fieldNotFound;
    protected static final String RECD_FIELD_UNEXPECTED = GHMessages.MessageValidateAction_receivedUnExpectfield;
    protected static final String FOUND_FIELD_UNEXPECTED = GHMessages.MessageValidateAction_unExpectfieldFound;

    private boolean m_anyFieldOrder;
    private boolean m_ignoreNonPresentFields;
    private boolean m_ignoreExtraFields;
    /**
     * Namespace URI of the node after which the node and all subsequent
     * siblings are ignored. Null when not specified.
     */
    private String m_ignoreAfterNamespace;
    /**
     * Name of the node after which the node and all subsequent siblings are
     * ignored. Null when not specified.
     */
    private String m_ignoreAfterName;

    /**
     * Create an instance of the MessageValidateAction
     */
    public MessageValidateAction() {
        // Passing false makes a new instance start from resetToDefaults, so its flags can come
        // from system properties.
        this( false );
    }

    /**
     * Create an instance of the MessageValidateAction
     * 
     * @param forClone True when creating a copy, in which case the defaults are not reset
     */
    protected MessageValidateAction( final boolean forClone ) {
        // A clone skips the reset because copyTo overwrites every field straight away.
        if ( !forClone ) {
            resetToDefaults();
        }
    }

    /**
     * @return boolean true when this validate action should allow out of order child elements
     */
    public boolean isAnyFieldOrder() {
        return m_anyFieldOrder;
    }

    /**
     * @param anyFieldOrder a <code>boolean</code> value
     */
    public void setAnyFieldOrder( final boolean anyFieldOrder ) {
        m_anyFieldOrder = anyFieldOrder;
    }

    /**
     * @return boolean true when this validate action should ignore MatchFields that are in the actual but not in the expected
     */
    public boolean isIgnoreExtraFields() {
        return m_ignoreExtraFields;
    }

    /**
     * @param ignoreExtraFields a <code>boolean</code> value
     */
    public void setIgnoreExtraFields( final boolean ignoreExtraFields ) {
        m_ignoreExtraFields = ignoreExtraFields;
    }

    /**
     * @return boolean true when this validate action should ignore MatchFields defined in the expected but not in the actual
     */
    public boolean isIgnoreNonPresentFields() {
        return m_ignoreNonPresentFields;
    }

    /**
     * @param ignoreNonPresentFields a <code>boolean</code> value
     */
    public void setIgnoreNonPresentFields( final boolean ignoreNonPresentFields ) {
        m_ignoreNonPresentFields = ignoreNonPresentFields;
    }

    /**
     * @return Null String when is not specified, or a String representing the namespace.
     */
    public String getIgnoreAfterNamespace() {
        return m_ignoreAfterNamespace;
    }

    /**
     * To set the ignore [Node] namespace
     * @param namespaceURI represent a String of the ignore [Node] (Null or Empty the ignore [Node] will be set null.)
     */
    public void setIgnoreAfterNamespace( final String namespaceURI ) {
        // A blank or whitespace-only namespace is stored as null, so equals, hashCode and toString
        // treat it as unset. A non-blank value is kept untrimmed.
        String trimmedNS = namespaceURI != null && namespaceURI.trim().isEmpty() ? null : namespaceURI;
        m_ignoreAfterNamespace = trimmedNS;
    }

    /**
     * @return Null String when is not specified, or a String representing the Element name.
     */
    public String getIgnoreAfterName() {
        return m_ignoreAfterName;
    }

    /**
     * To set the ignore [Node] name
     * @param name represent a String of the ignore [Node] (Null or Empty the ignore [Node] will be set null.)
     */
    public void setIgnoreAfterName( final String name ) {
        // A blank name is also stored as null. Because process and toString only test the name, a
        // namespace with no name has no effect.
        String trimmedName = name != null && name.trim().isEmpty() ? null : name;
        m_ignoreAfterName = trimmedName;
    }

    //
    // FieldAction interface implementation
    //

    /**
     * gets the name of the action
     * 
     * 
     * @return the action name
     */
    @Override
    public String getActionName() {
        return NAME;
    }

    /**
     * gets the type of the action
     * 
     * 
     * @return the type of action
     */
    @Override
    public int getActionType() {
        // Fixed type code for this action. Its meaning depends on the framework that reads it.
        return 100;
    }

    /**
     * @see com.talnoro.fieldactions.AbstractFieldAction#process(
     *      com.talnoro.fieldactions.FieldActionProcessingContext,
     *      com.talnoro.fieldactions.ActionResultCollection,
     *      com.talnoro.fieldactions.FieldActionObject,
     *      com.talnoro.fieldactions.FieldActionObject)
     */
    @Override
    public void process( final FieldActionProcessingContext context,
                         final ActionResultCollection resultSet,
                         final FieldActionObject sourceObject,
                         final FieldActionObject inputNode ){

        // When an ignore-after node is configured, record it in the context if not already set
        // and do no further validation.
        if (getIgnoreAfterName() != null) {
            // The first ignore-after node recorded in the context wins; later actions with their
            // own settings do not replace it.
            if (context.getIgnoreAfterQName() == null) {
                String namespace = StringUtils.isEmpty(getIgnoreAfterNamespace()) ? null : getIgnoreAfterNamespace();
                String name = StringUtils.isEmpty(getIgnoreAfterName()) ? null : getIgnoreAfterName();
                context.setIgnoreAfterQName(new QName(namespace, name));
            }
            // Returns before setAnyOrder, so the ignore-after mode leaves the context's order flag
            // as it was.
            return;
        }
        context.setAnyOrder( isAnyFieldOrder() );

        MessageFieldNode expectedNode = (MessageFieldNode) sourceObject;
        MessageFieldNode actualNode = (MessageFieldNode) inputNode;

        // A null or non-message actual node produces no results at all, so neither missing nor
        // extra fields are reported.
        if (actualNode != null && actualNode.isMessage() ) {
            // populate map of children (MFs)
            Map<String, MessageFieldNode> receivedChildren = MessageProcessingUtils.getChildren(actualNode, PathObject.caching(MessageProcessingUtils.IDENTITY_NAME), context.getInputParentPath());

            // The expected children are built with the received keys and the empty-XML-text
            // setting, so keys can line up with the received map for the removal-based matching
            // below.
            Map<String, MessageFieldNode> sourceChildren = MessageProcessingUtils.getChildren(expectedNode,
                                                                                                    PathObject.caching(MessageProcessingUtils.IDENTITY_NAME),
                                                                                                    context.getSourceParentPath(),
                                                                                                    receivedChildren.keySet(),
                                                                                                    MessageProcessingUtils.isEmptyXmlText(context.getTagDataStore()));

            // Order checking runs with offset 0 and no predicate. Subclasses can pass other values
            // through the protected method.
            processMessageValidationRules(context, resultSet, expectedNode, actualNode, receivedChildren, sourceChildren, false, 0, null );
        }
    }

    /**
     * Applies validation rules to an Actual and Expected object hierarchy, checking field order,
     * missing fields and extra fields.
     * <p>
     * Matched children are removed from both maps; the entries left over are reported as missing
     * or unexpected fields.
     * 
     * @param context <code>FieldActionProcessingContext</code>.
     * @param resultSet <code>ActionResultCollection</code> for results to be recorded into.
     * @param expectedNode <code>MessageFieldNode</code> representing the configured Expected object.
     * @param actualNode <code>MessageFieldNode</code> representing the parsed Actual object.
     * @param actualChildren A <code>Map</code> of the actual child <code>MessageFieldNode</code>s to be processed.
     * @param expectedChildren A <code>Map</code> of the expected child <code>MessageFieldNode</code>s to be processed.
     * @param ignoreFieldOrder true to skip the field order check
     * @param childOffset offset subtracted from the child indexes of the expected node
     * @param removeNonValidatingNodes matches actual children to drop before checking for extra fields, may be null
     * @see MessageFieldNode
     */
    protected final void processMessageValidationRules( final FieldActionProcessingContext context,
                                                        final ActionResultCollection resultSet,
                                                        final MessageFieldNode expectedNode,
                                                        final MessageFieldNode actualNode,
                                                        final Map<String, MessageFieldNode> actualChildren,
                                                        final Map<String, MessageFieldNode> expectedChildren,
                                                        boolean ignoreFieldOrder, int childOffset,
                                                        Predicate<MessageFieldNode> removeNonValidatingNodes ) {

        // find out what Fields were actually received
        // will also detect order
        Iterator<String> actuals = actualChildren.keySet().iterator();

        // Holds the expected index of the previous matched child. Starting at -1 lets the first
        // match (index 0 or higher) pass.
        int lastIndex = -1;
        boolean foundOrderError = false;
        while ( actuals.hasNext() ) {
            String key = actuals.next();
            // Removing the entry means that whatever stays in expectedChildren after the loop is
            // exactly the missing set. Both maps are changed in place.
            MessageFieldNode expectedChild = expectedChildren.remove(key);
            MessageFieldNode receivedChild = actualChildren.get(key);

            // matched actuals are removed so that they aren't reported as extra fields later on
            if (expectedChild != null ) {
                // Removed through the iterator to avoid a ConcurrentModificationException.
                // Unmatched actuals stay in the map and become the extra-field candidates.
                actuals.remove();
            }

            // Order is checked only against expected positions. With actual keys whose expected
            // indexes are 0, 2, 1, the 1 is reported because 1 < 2.
            if ( ! isAnyFieldOrder() && !ignoreFieldOrder) {
                // if any order allowed then there is no real need to
                // check the ordering of the fields

                if (expectedChild != null){
                    // check if this one is out of sequence with the last
                    int currentIndex = expectedNode.getIndex(expectedChild) - childOffset;
                    // Equal indexes are not treated as out of order.
                    if (currentIndex < lastIndex) {
                        if( !foundOrderError ){
                            // only report the first ordering breach
                            foundOrderError = true;
                            resultSet.add( new ActionResultImpl( expectedNode, actualNode, this, ActionResultCollection.ResultLevel.WARNING, FIELDS_OUT_OF_ORDER_MSG));
                        }

                        // lastIndex already has the offset subtracted, so it is added back to
                        // fetch the preceding expected child.
                        MessageFieldNode previousMatch = (MessageFieldNode)expectedNode.getChild(lastIndex + childOffset);
                        resultSet.add( new ActionResultImpl( previousMatch, previousMatch, this, ActionResultCollection.ResultLevel.WARNING,
                                                             MessageFormat.format( GHMessages.MessageValidateAction_notFollowield, MessageProcessingUtils.getPath(receivedChild, PathObject.caching(MessageProcessingUtils.IDENTITY_NAME)))));
                    }

                    // record this field as the last valid one.
                    lastIndex = currentIndex;
                }
            }
        }

        // Checked only after the loop, once expectedChildren holds just the unmatched entries.
        if (!isMissingSourceChildrenAllowed(context, expectedChildren.values())) {
            // add a summary result and then a result
            // for each node
            resultSet.add( new ActionResultImpl( expectedNode, actualNode, this, ActionResultCollection.ResultLevel.WARNING, MISSING_FIELDS_MSG) );
            List<MessageFieldNode> leftovers = new ArrayList<>(expectedChildren.values());
            for (int i = 0; i < leftovers.size(); i++) {
                MessageFieldNode mf = leftovers.get(i);
                resultSet.add( new ActionResultImpl( mf, mf, this, ActionResultCollection.ResultLevel.WARNING, FIELD_NOT_FOUND) );
            }
        }

        // Must run after matching and before the extra-field check, so nodes matching the
        // predicate are never reported as unexpected. This also takes them out of the caller's
        // map.
        X_removeNonValidatingNodes(actualChildren, removeNonValidatingNodes);
        if (!isExtraReceivedChildrenAllowed(context, actualChildren.values() ) ) {
            // add a summary result and then a result
            // for each node
            resultSet.add( new ActionResultImpl( expectedNode, actualNode, this, ActionResultCollection.ResultLevel.WARNING, RECD_FIELD_UNEXPECTED) );
            List<MessageFieldNode> leftovers = new ArrayList<>(actualChildren.values());
            for (int i = 0; i < leftovers.size(); i++) {
                MessageFieldNode mf = leftovers.get(i);
                resultSet.add( new ActionResultImpl( mf, mf, this, ActionResultCollection.ResultLevel.WARNING, FOUND_FIELD_UNEXPECTED) );
            }
        }
    }

    /**
     * A null predicate leaves the map unchanged.
     */
    private void X_removeNonValidatingNodes(Map<String, MessageFieldNode> receivedChildren, Predicate<MessageFieldNode> removeNonValidatingNodes) {
        if (removeNonValidatingNodes != null) {
            for (Iterator<MessageFieldNode> nodes = receivedChildren.values().iterator(); nodes.hasNext();) {
                if (removeNonValidatingNodes.apply(nodes.next())) {
                    nodes.remove();
                }
            }
        }
    }

    /**
     * @param missingNodes A <code>Collection</code> of the remaining expected <code>MessageFieldNode</code>s that were not
     *            reconciled with a received <code>MessageFieldNode</code>.
     * @return <code>true</code> if the missing nodes should be ignored.
     */
    protected boolean isMissingSourceChildrenAllowed(FieldActionProcessingContext context, Collection<MessageFieldNode> missingNodes) {
        // Missing children are allowed when the flag is set, when none are missing, or when every
        // missing node is optional.
        boolean allowed = isIgnoreNonPresentFields() || missingNodes.isEmpty();
        if (!allowed) {
            // missing nodes are still allowed when all of them are optional
            allowed = true;
            Iterator<MessageFieldNode> missingNodeIt = missingNodes.iterator();
            while (missingNodeIt.hasNext()) {
                if (!missingNodeIt.next().isOptional()) {
                    allowed = false;
                    break;
                }
            }
        }
        return allowed;
    }

    /**
     * @param receivedNodes A <code>Collection</code> of the remaining received <code>MessageFieldNode</code>s that were not
     *            reconciled with an expected configured <code>MessageFieldNode</code>.
     * @return <code>true</code> if the extra received nodes should be ignored.
     */
    protected boolean isExtraReceivedChildrenAllowed(FieldActionProcessingContext context, Collection<MessageFieldNode> receivedNodes) { return isIgnoreExtraFields() || receivedNodes.isEmpty(); }

    /**
     * @see com.talnoro.fieldactions.AbstractFieldAction#cloneAction()
     */
    @Override
    public FieldAction cloneAction() {
        // The true flag skips the system-property defaults, which copyTo replaces anyway.
        return copyTo(new MessageValidateAction(true));
    }

    /**
     * @see com.talnoro.fieldactions.AbstractFieldAction#copyTo(com.talnoro.fieldactions.AbstractFieldAction)
     */
    @Override
    protected MessageValidateAction copyTo(AbstractFieldAction target) {
        if (target instanceof MessageValidateAction) {
            final MessageValidateAction mva = (MessageValidateAction) target;
            super.copyTo(mva);
            mva.setAnyFieldOrder(isAnyFieldOrder());
            mva.setIgnoreExtraFields(isIgnoreExtraFields());
            mva.setIgnoreNonPresentFields(isIgnoreNonPresentFields());
            // The values go back through the setters, so blank strings are normalized again. This
            // is harmless because the stored values are already normalized.
            mva.setIgnoreAfterNamespace(getIgnoreAfterNamespace());
            mva.setIgnoreAfterName(getIgnoreAfterName());
            return mva;
        }
        // A target of another type is rejected. A null target gives a NullPointerException here
        // through getClass.
        throw new IllegalArgumentException("the target was not an instance of MessageValidateAction " + target.getClass());
    }

    /**
     * save the state of the FieldAction
     * 
     * @param config The config to which to write the data
     * 
     */
    @Override
    public void saveState(final Config config) {
        super.saveState(config);

        // When there is no fieldAction child, this class's settings are not saved, and
        // restoreState likewise skips them.
        Config fieldActionConfig = config.getChild("fieldAction"); //$NON-NLS-1$
        if (fieldActionConfig != null) {
            fieldActionConfig.set(ANY_ORDER, isAnyFieldOrder());
            fieldActionConfig.set(IGNORE_NON_PRESENT, isIgnoreNonPresentFields());
            fieldActionConfig.set(IGNORE_EXTRA, isIgnoreExtraFields());
            fieldActionConfig.set(IGNORE_AFTER_NAMESPACE, getIgnoreAfterNamespace());
            fieldActionConfig.set(IGNORE_AFTER_NAME, getIgnoreAfterName());
        }
    }

    /**
     * restore the state of the FieldAction
     * 
     * @param config The config from which to read the data
     * 
     */
    @Override
    public void restoreState(final Config config) {
        super.restoreState(config);

        Config fieldActionConfig = config.getChild("fieldAction"); //$NON-NLS-1$
        if (fieldActionConfig != null) {
            // A missing key falls back to the deprecated static defaults, not to the
            // system-property values set by resetToDefaults.
            setAnyFieldOrder( fieldActionConfig.getBoolean(ANY_ORDER, DEPRECATED_DEFAULT_ORDER_FLAG ));
            setIgnoreNonPresentFields( fieldActionConfig.getBoolean(IGNORE_NON_PRESENT, DEPRECATED_DEFAULT_NON_PRESENT_FLAG));
            setIgnoreExtraFields( fieldActionConfig.getBoolean(IGNORE_EXTRA, DEPRECATED_DEFAULT_EXTRA_FLAG));
            setIgnoreAfterNamespace(fieldActionConfig.getString(IGNORE_AFTER_NAMESPACE, null));
            setIgnoreAfterName(fieldActionConfig.getString(IGNORE_AFTER_NAME, null));
        }
    }

    /**
     * returns a string representation of this FieldAction
     * 
     * @return a string representation of this FieldAction
     */
    @Override
    public String toString() {
        StringBuilder retval = new StringBuilder();

        // Describes only the ignore-after node when one is set, matching process, which skips all
        // other checks in that case.
        if (getIgnoreAfterName() != null) {
            retval.append( GHMessages.MessageValidateAction_IgnoreFieldsAfter );
            if (getIgnoreAfterNamespace() != null) {
                retval.append(getIgnoreAfterNamespace()).append(", ");
            }
            retval.append(getIgnoreAfterName());

        } else {
            if (isAnyFieldOrder()) {
                retval.append( GHMessages.MessageValidateAction_IgnoreFieldOrdering );
            } else {
                retval.append( GHMessages.MessageValidateAction_NoticeFieldOrdering );
            }

            retval.append(", ");

            if (isIgnoreExtraFields() ) {
                retval.append( GHMessages.MessageValidateAction_IgnoreExtraFields );
            } else {
                retval.append(GHMessages.MessageValidateAction_NoticeExtraFields );
            }

            retval.append(", ");

            if (isIgnoreNonPresentFields()) {
                retval.append( GHMessages.MessageValidateAction_IgnoreMissingFields );
            } else {
                retval.append( GHMessages.MessageValidateAction_NoticeMissingFields );
            }
        }

        return retval.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Uses the same constants as Boolean.hashCode. All five fields that equals compares are
        // included, so the two stay consistent.
        result = prime * result + (m_anyFieldOrder ? 1231 : 1237);
        result = prime * result + ( (m_ignoreAfterName == null) ? 0 : m_ignoreAfterName.hashCode() );
        result = prime * result + ( (m_ignoreAfterNamespace == null) ? 0 : m_ignoreAfterNamespace.hashCode() );
        result = prime * result + (m_ignoreExtraFields ? 1231 : 1237);
        result = prime * result + (m_ignoreNonPresentFields ? 1231 : 1237);
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj ) {
        if (this == obj) {
            return true;
        }
        // This relies on the superclass returning false for null. Otherwise obj.getClass below
        // would throw.
        if (!super.equals(obj)) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a MessageValidateAction even with
        // the same settings.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MessageValidateAction other = (MessageValidateAction) obj;
        if (m_anyFieldOrder != other.m_anyFieldOrder) {
            return false;
        }
        if (m_ignoreAfterName == null) {
            if (other.m_ignoreAfterName != null) {
                return false;
            }
        } else if (!m_ignoreAfterName.equals(other.m_ignoreAfterName)) {
            return false;
        }
        if (m_ignoreAfterNamespace == null) {
            if (other.m_ignoreAfterNamespace != null) {
                return false;
            }
        } else if (!m_ignoreAfterNamespace.equals(other.m_ignoreAfterNamespace)) {
            return false;
        }
        if (m_ignoreExtraFields != other.m_ignoreExtraFields) {
            return false;
        }
        if (m_ignoreNonPresentFields != other.m_ignoreNonPresentFields) {
            return false;
        }
        return true;
    }

    /**
     * Reset every configurable field to a default state
     */
    public void resetToDefaults() {
        // Boolean.valueOf(null) is false, so a missing system property gives false. These defaults
        // differ from the deprecated restore defaults.
        m_anyFieldOrder = Boolean.valueOf( System.getProperty( ANY_ORDER ) );
        m_ignoreNonPresentFields = Boolean.valueOf( System.getProperty( IGNORE_NON_PRESENT ) );
        m_ignoreExtraFields = Boolean.valueOf( System.getProperty( IGNORE_EXTRA ) );
        m_ignoreAfterNamespace = null;
        m_ignoreAfterName = null;
    }
}
