package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ActionsToPathExtension;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ActionsToPathExtensions;
import com.talnoro.a3.a3utils.ActionsToXPath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.MultiMessageFieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.xml.XMLUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Utility methods relating to field expanders.
 *
 */
public class FieldExpanderUtils {

    /**
     * Determines this node can be collapsed.
     *
     * @param fe
     *            The node to check.
     * @return True if the node's formatter has a field expander.
     */
    public static boolean canCollapse(MessageFieldNode fe) {
        // Only the existence of an expander ID is checked, so a node can be collapsible even if no
        // expander is registered for that ID; collapseField then reports that case as an error.
        String expId = NodeFormatterManager.getInstance().getFieldExpanderID(
                fe.getNodeFormatter());
        // we can't collapse if we're not expandable
        if (expId == null)
            return false;
        return true;
    }

    /**
     * Collapse all children of the given node
     *
     * @param message
     *            The node to collapse.
     * @param collapseSettingsFactory a factory for creating the correct <code>CollapseSettings</code> for the children.
     * @throws FormatterException
     *             If the collapse fails.
     */
    public static void collapseChildren(MessageFieldNode message, CollapseSettingsFactory collapseSettingsFactory)
    throws FormatterException {
        // A child that is not expanded is not collapsed itself, but its subtree is still searched,
        // because expanded fields can sit below plain ones. An expanded child is handed to
        // collapseField, which collapses its own descendants first.
        for (MessageFieldNode fe : message.getChildren()) {
            if (!MessageFieldNodes.isExpanded(fe)) {
                collapseChildren(fe, collapseSettingsFactory);
            } else {
                // Each expanded child gets settings from the factory, so per-child rules apply;
                // FixedCollapseSettings hands back the same instance for every child.
                CollapseSettings settings = collapseSettingsFactory.createForChild(fe);
                collapseField(fe, settings);
            }
        }
    }

    /**
     * Gets the field expander for an expanded node.
     *
     * @param field
     *            The node to get the field expander for.
     * @return The field expander, or null if the node is not expanded.
     */
    public static IFieldExpander getFieldExpander(MessageFieldNode field) {
        IFieldExpander fe;
        // A node that is not expanded never gets an expander, even if its formatter names one.
        if (!MessageFieldNodes.isExpanded(field))
            return null;
        fe = FieldExpanderManager.getInstance().createFieldExpander(
                field.getFieldExpanderProperties());
        return fe;
    }

    /**
     * Determines if the given node and it's children should collapsed on
     * serialisation.
     *
     * @param message
     *            The node to collapse.
     * @return True if the node and its children should collapsed. False of
     *         there is a child field that should not be collapsed.
     */
    public static boolean collapseOnSerialisation(MessageFieldNode message) {
        // by default all nodes can be collapsed
        boolean collapseOnSerialisation = true;

        // check if current node allows to be collapsed
        IFieldExpander fieldExpander = getFieldExpander(message);

        // With no expander, the node itself does not block collapsing; only its descendants can.
        if (fieldExpander != null) {
            collapseOnSerialisation = fieldExpander.collapseOnSerialisation();
        }

        // if parent node allows to be collapsed check all children
        if (collapseOnSerialisation) {

            // This stops at the first descendant that refuses, so a single refusal anywhere in the
            // subtree makes the whole answer false.
            for (MessageFieldNode node : message.getChildren()) {
                if (!collapseOnSerialisation(node)) {
                    collapseOnSerialisation = false;
                    break;
                }
            }
        }
        return collapseOnSerialisation;
    }

    /**
     * Determines what node should appear in the viewer for the given node. This
     * will be the node itself or if it is part of an expanded field, the
     * collapsed field node.
     *
     * @param message
     *            The node to get the viewable node for.
     * @return The node to display.
     */
    public static MessageFieldNode getCollapseNodeForViewer(MessageFieldNode message) {
        MessageFieldNode viewNode = message;

        String expId = NodeFormatterManager.getInstance().getFieldExpanderID(message.getNodeFormatter());
        if ( expId != null){
            IFieldExpander fieldExp = FieldExpanderManager.getInstance().createFieldExpander(
                    message.getFieldExpanderProperties());

            // if there is a fieldExpander and the node is Expanded, then the viewNode
            // needs to be modified, else it is the Message node
            if (fieldExp != null && message.isExpanded()) {
                // The expander picks the node to show, which may be an ancestor or a different
                // node from the one passed in.
                viewNode = fieldExp.getCollapseNodeForViewer(message);
            }
        }

        return viewNode;
    }

    /**
     * Collapse a field and all its descendants if able and registered for
     * collapse.
     *
     * @param message
     *            The root field to collapse
     * @param settings
     *            The context for collapsing this node
     * @return The field expander actually used for node.
     * @throws FormatterException
     *             If the collapse or any of the children collapse fail.
     */
    public static IFieldExpander collapseField(MessageFieldNode message,
                                               CollapseSettings settings) throws FormatterException {
        // 1st try to collapse the node by checking if it has a pre processor expression
        // to set the content with
        String preProcessorExpression;
        // A pre-processor expression replaces expander-based collapsing entirely. The children are
        // not collapsed and null is returned, so callers cannot assume a non-null expander means a
        // collapse happened.
        if (settings.isUsePreProcesorExpressions()
                && ((preProcessorExpression = message.getPreProcessorExpression()) != null)) {

            // revert the expander if the node is currently expanded
            if ( message.isExpanded()) {
                // The core type is read before the core type is cleared, because it is needed
                // again for the expressions set below.
                Type atkType = message.getCoreType();
                message.removeAllChildren();
                message.setFieldExpanderProperties(null);
                message.setCoreType(null);
                // unfortunately field expanders are really just node formatters.
                // we can't distinguish between just a formatter applied to a
                // node or a formatter that is also a field expander.
                message.setNodeFormatter(null);
                message.setNodeProcessor(null);
                // The expression is cleared first and only then set to the pre-processor text.
                message.setExpression(null, atkType);
                message.setExpression(preProcessorExpression, atkType);
            } else{
                // the expansion is in its NotExpanded state but is using a pre-collapse expression
                message.setExpression(preProcessorExpression, message.getType());
            }

            setValue(message, settings);
            return null;
        }

        // first collapse child nodes so that they get collapsed
        // with their parent where defined by the parent
        collapseChildren(message, settings);

        String expId = NodeFormatterManager.getInstance().getFieldExpanderID(message.getNodeFormatter());
        // if there is no field expander then no collapse and not an error
        if (expId == null)
            return null;

        // A formatter that names an expander with no registered implementation is an error, unlike
        // having no expander ID at all.
        IFieldExpander fe = FieldExpanderManager.getInstance().createFieldExpander(message.getFieldExpanderProperties());
        // if no field expander then data constraints mean that there
        // is no valid collapse function to invoke. This means that
        // the class name attached to the node is not a current
        // collapse implementation
        if (fe == null) {
            throw new FormatterException(MessageFormat.format(GHMessages.FieldExpanderUtils_noRegisteredField, expId));
        }

        boolean runNodeProcessor = true;
        MessageFieldNode originalMessage = message;
        // An unexpanded node with an expander is returned unchanged, and the node processor does
        // not run for it.
        if (message.isExpanded()) {
            try {
                runNodeProcessor = fe.collapseField(message, settings);
            } catch (Exception e) {
                // report the failure against the first child where there is one
                if (originalMessage.getChildCount() > 0){
                    // The error path points to the first child when there is one, so the message
                    // refers to content inside the field rather than the field itself.
                    originalMessage = originalMessage.getChild(0);
                }
                String context_path = MessageFieldNodePath.getDisplayPath(originalMessage);
                String msg = MessageFormat.format(GHMessages.FieldExpanderUtils_failCollapse, context_path,
                        ExceptionUtils.throwableToString(e));
                throw new FormatterException(msg, e);
            }
            // If the expander returns false, no value is set and the node processor does not run.
            if (runNodeProcessor) {
                setValue(message, settings);
                if (settings.getNodeProcessorSession() != null) {
                    // Each returned string is one processing failure; all of them are joined into
                    // one exception, one per line, after a header.
                    List<String> list = MessageProcessingUtils.processNodeProcessor(message, settings.getNodeProcessorSession(), settings.isSetValue(), settings.isGetValue());
                    if (!list.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(GHMessages.FieldExpanderUtils_nodeProcessFailed);
                        for (String msg : list) {
                            sb.append('\n');
                            sb.append(msg);
                        }
                        throw new FormatterException(sb.toString());
                    }
                }
            }

        }
        return fe;

    }

    /**
     * Set the value of this collapsing message to the attached field expander
     * formatter using the Action/Type of the message.
     *
     * @param fe
     *            The node to set the value on
     * @param settings
     *            The {@link CollapseSettings} object to use
     */
    private static void setValue(MessageFieldNode fe, CollapseSettings settings) {
        if (settings.isSetValue()) {
            // The value is rebuilt from the expression and type that the collapse just produced,
            // and only when the settings ask for it.
            fe.setValue(fe.getExpression(), fe.getType());
        }
    }


    /**
     * @param fn The node to check the name for
     * @param newName The proposed name
     * @return True if the new name is valid for this node
     */
    public static boolean isValidName(MessageFieldNode fn, String newName) {

        // check the assoc def
        if (fn.getAssocDef() != null) {
            // An empty name is rejected only when the definition forbids empty names.
            if(fn.getAssocDef().isNoEmptyNames() && newName.equals("")) { //$NON-NLS-1$
                return false;
            }
            if(fn.getAssocDef().isNameFixed() &&
                    !(newName.equals(fn.getAssocDef().getName()) || fn.getAssocDef().getID().equals(newName))) {
                return false;
            }
        }

        // XML nodes also need a name that is valid for their meta type
        boolean isXMLNode = XMLFieldExpander.isXMLNode(fn);
        if ( isXMLNode ) {
            String metaType = fn.getMetaType();
            // The node's own meta type is checked first; the schema definition is looked up only
            // if that check fails.
            boolean isValid = X_isValidXMLName(newName, metaType);
            if (!isValid) {
                String sourceName = fn.getSchemaName();
                if (sourceName != null) {
                    Schema source = StaticSchemaProvider.getSchemaProvider().getSchema(sourceName);
                    if (source != null) {
                        // look up by id first
                        Definition def = source.getDefinitions().getChildByIDThenByName(metaType);
                        if (def != null) {
                            isValid = X_isValidXMLName(newName, def.getMetaType());
                        } else {
                            // had better not prevent changing until the definition
                            // data is in place
                            isValid = true;
                        }
                    }
                }
            }
            // If the schema or the schema name is missing, the result of the first check stands.
            return isValid;
        }
        return true;
    }

    /**
     * @param newName
     * @param metaType
     * @return True XML based nodes only valid names
     */
    private static boolean X_isValidXMLName(String newName, String metaType) {
        if (metaType == null) {
            return false;
        }

        // Element names must pass XML name rules. Attributes and processing instructions need any
        // non-empty name. Comments and text must have an empty name. Every other meta type fails.
        if (metaType.equals("xml.Element") && XMLUtils.isValidElementName(newName) ) {
                return true;
        }

        if (metaType.equals("xml.Attribute") && !newName.equals("")) {
            return true;
        }

        if (metaType.equals("xml.Processing Instruction") && !newName.equals("")) { //$NON-NLS-1$
            return true;
        }

        if (metaType.equals("xml.Comment") && newName.equals("")) {
            return true;
        }

        if (metaType.equals("xml.Text") && newName.equals("")) {
            return true;
        }

        return false;
    }

    /**
     * @param fn
     * @return true if can be expanded
     */
    public static boolean canExpandField(MessageFieldNode fn) {
        return fn.isLeaf();
    }

    public static boolean isParentExpanded(MessageFieldNode node) {
        if (node == null)
            return false;

        MessageFieldNode parent = node.getParent();
        if (parent != null) {
            return parent.isExpanded();
        } else {
            return false;
        }
    }

    /**
     * This walks up the parents, so the result is true if any ancestor is expanded, not just the
     * direct parent.
     */
    public static boolean isNodePartOfAnExpandedField(MessageFieldNode node) {
        if (isParentExpanded(node))
            return true;
        else {
            if (node.getParent() != null)
                return isNodePartOfAnExpandedField(node.getParent());
        }
        return false;
    }

    /**
     * @param id                       The id for the expander
     * @param recursive                Whether to recursively expand all the children of the field
     * @return An error message or null if successful This is just a
     *         wrapper for expandFieldOrThrowException() but returns a String rather than
     *         throwing an exception
     * @deprecated Use {@link #expandFieldOrThrowException(MessageFieldNode, FieldExpanderProperties, ExpandSettings, boolean)} instead.
     */
    @Deprecated
	public static String expandField(String id, FieldExpanderProperties properties, MessageFieldNode currentNode,
				ExpandSettings context, boolean recursive) {
        try {
        	expandFieldOrThrowException(currentNode, properties, context, recursive);
        }
        catch(Exception exception) {
            // A null localized message falls back to toString, so a failure never returns null,
            // because null means success here.
            String errorMsg = exception.getLocalizedMessage();

            if(errorMsg==null) {
                errorMsg = exception.toString();
            }

            return errorMsg;
        }

        return null;
	}

    public static void expandFieldOrThrowException(final MessageFieldNode currentNode,
            final FieldExpanderProperties properties,
            final ExpandSettings settings,
            final boolean expandNested) throws Exception {

            // The expander returned here is used directly, so properties that resolve to no
            // expander fail inside the try block of the next method.
            final IFieldExpander ife = FieldExpanderManager.getInstance().createFieldExpander(properties);
            expandFieldOrThrowException(currentNode, ife, settings, expandNested);

    }

    public static void expandFieldOrThrowException(
    		final MessageFieldNode currentNode,
    		final IFieldExpander ife, final ExpandSettings settings,
    		final boolean expandNested) throws Exception {

		if (currentNode == null){
            throw new Exception(GHMessages.FieldExpanderUtils_noNodeExpanf);
        }

        try {
            ife.expandField(currentNode, settings);
            if (expandNested) {
                expandAllChildren(currentNode, settings);
            }
        }
        catch (GHException e) {
        	// A GHException is passed through unchanged so it is not wrapped twice.
        	throw e;
        }
        catch (Exception e) {
            String rawMsg = GHMessages.FieldExpanderUtils_errorOccurWhenExpanding;
            // The debug log uses the message with an empty argument. The exception text goes only
            // into the message that is thrown.
            String msg = MessageFormat.format(rawMsg, ""); //$NON-NLS-1$
            LoggerFactory.getLogger(FieldExpanderUtils.class.getName()).log(Level.DEBUG, e, msg.trim(), new Object[0]);

            msg = MessageFormat.format(rawMsg, e.getMessage());

            throw new GHException(msg, e);
        }
    }

    /**
     * @param settings
     *
     */
    private static void expandAllChildren(MessageFieldNode currentNode, ExpandSettings settings) {
        NodeFormatterManager nfm = NodeFormatterManager.getInstance();
        for( MessageFieldNode child: currentNode.getChildren() ){
            // Only leaves that have an expression are candidates; every child is still visited
            // recursively below.
            if( child.isLeaf() && child.getExpression() != null ){ // dont worry about value's with null expressions
                try {
                    String expanderID = null;
                    boolean hasFormatterBeenSet = false;
                    String nodeFormatter = child.getNodeFormatter();

                    // If there is no node formatter set, pick one based on the content.
                    if(nodeFormatter == null) {
                        // A formatter picked from the content is kept only if expanding works. A
                        // formatter that was already on the node is never removed.
                        nodeFormatter = nfm.getNodeFormatterIDForContent(child);

                        // Now set the field formatter so we can get the expander id.
                        // Remember, only expand a node if it is expandable
                        child.setNodeFormatter(nodeFormatter);
                        hasFormatterBeenSet = true;
                    }

                    if(nodeFormatter != null) {
                        expanderID = nfm.getFieldExpanderID(nodeFormatter);
                    }

                    if(expanderID != null) {
                        FieldExpanderManager expanderManager = FieldExpanderManager.getInstance();
                        FieldExpanderProperties properties = expanderManager.createProperties(null, expanderID);

                        // Nested expansion is switched off here because this method already does
                        // the recursion below.
                        boolean expanded = FieldExpanderUtils.expandField(expanderID, properties, child, settings, false) == null;

                        // If there is already a node formatter on this field (i.e. it was not
                        // set above) then there is no need to set the formatter to null as
                        // this is not being changed
                        if(!expanded && hasFormatterBeenSet) {
                            // Clear the formatter and the field expander.
                            child.setNodeFormatter(null);
                        }

                    }
                } catch (Exception e) {
                    // One child's failure is logged and skipped, so the other siblings are still
                    // expanded.
                    LoggerFactory.getLogger(FieldExpanderUtils.class.getName()).log(Level.WARNING, e, null, new Object[0]);
                }

            }
            expandAllChildren(child, settings);
        }
    }


    /**
     * Expand a the given node and all descendants to their full content
     * @param node The node
     */
    public static void expandAll(MessageFieldNode node){
    	// Each descendant picks its own formatter from its content; the given formatter only
    	// applies to the top node.
    	String nodeFormatter = NodeFormatterManager.getInstance().getNodeFormatterIDForContent(node);
    	expandAll(node, nodeFormatter);
    }

    /**
     * Expand a the given node and all descendants to their full content using the given formatter to expand the node.
     * @param node The node to expand using the given node formatter.
     * @param nodeFormatter The node formatter to expand the node with.
     */
    public static void expandAll(MessageFieldNode node, String nodeFormatter){

        if ( NodeFormatterUtils.canSetNodeFormatter(node)){

            // The content type is read before expanding and restored afterwards, because expanding
            // may change it.
            ContentType ct = node.getContentType();
            String id = nodeFormatter;

            // gather this node's field expander id
            if ( id != null){
                String fieldExpID = NodeFormatterManager.getInstance().getFieldExpanderID(id);
                FieldExpanderProperties properties = FieldExpanderManager.getInstance().createProperties(null, fieldExpID);
                // This expands recursively, and then the loop below visits the children again by
                // content.
                String msg = FieldExpanderUtils.expandField(fieldExpID, properties, node, new ExpandSettings(true), true);

                // The formatter is recorded only when expansion succeeded.
                if ( msg == null){
                    node.setNodeFormatter(id);
                    node.setContentType(ct);
                }
            }
        }
        // process child nodes as well
        Iterator<MessageFieldNode> x = node.getChildren().iterator();
        while (x.hasNext()) {
        	expandAll(x.next());
        }
    }

    /**
     * For a given MessageFieldNode, if there parent node is a MultiMessage FieldExpander, ensure that new calls to updatePreviousNodes() will be performed.
     * This mainly ensures that when a node is removed/copied the updating of this nodes parent does not keep stale info around.
     * @param mfNode MessageFieldNode
     * @return false
     */
    public static boolean updateMultiMessageFieldExpanderProperties(MessageFieldNode mfNode) {
        // The return value is always false, even after a reset.
        if(mfNode==null) return false;

        boolean mmFEFound = false;
        MessageFieldNode parentNode = mfNode.getParent();
        if(parentNode!=null){
            FieldExpanderProperties fProps = parentNode.getFieldExpanderProperties();
            // Resetting makes the parent's multi-message expander re-read its previous nodes
            // instead of using data from an earlier expansion.
            if(fProps!=null && fProps instanceof MultiMessageFieldExpanderProperties){
                MultiMessageFieldExpanderProperties multiProps = (MultiMessageFieldExpanderProperties) parentNode.getFieldExpanderProperties();
                //this flag is used to ensure previous nodes is not read from any previous expansions
                multiProps.multiMessagesReset();
            }
        }
        return mmFEFound;
    }

    /**
     * Gets the FieldExpanderProperties from nearest ancestor along and including a path from the passed
     * node to the root that are present.
     * @param start node
     * @return properties of the first expander
     */
    public static FieldExpanderProperties getNearestAncestorFieldExpanderProperties(MessageFieldNode start) {
        while (start != null) {
            final FieldExpanderProperties parent = start.getFieldExpanderProperties();
            // The start node is checked before its ancestors.
            if (parent != null) return parent;
            start = start.getParent();
        }
        return null;
    }

    /**
     * Gets the nearest ancestor, including the passed node, that has field expander properties.
     * @param start node
     * @return the first node with field expander properties
     */
    public static MessageFieldNode getNearestAncestorExpanded(MessageFieldNode start) {
        while (start != null) {
            final FieldExpanderProperties parent = start.getFieldExpanderProperties();
            if (parent != null) return start;

            start = start.getParent();
        }
        return null;
    }



    /**
     * Attempts to collapse all actions on the given node.
     *
     * @param node The node to collapse actions on.
     * @param tagDataStore The tag data store.
     * @return The collapsed actions.
     */
    public static CollapsedActions collapseActions(MessageFieldNode node, TagDataStore tagDataStore){
        // XPath generation is tried first. After that, the first extension that accepts the node
        // wins, so the order of extensions matters.
        if(ActionsToXPath.canGenerateXPaths(node)){
            return ActionsToXPath.collapseAllActions(node, tagDataStore);
        }

        for(ActionsToPathExtension actionsToPathExtension: ActionsToPathExtensions.getExtensions()){
            if(actionsToPathExtension.canGeneratePaths(node)){
                return actionsToPathExtension.collapseAllActions(node, tagDataStore);
            }
        }

        // If no handler accepts the node, an empty result is returned, never null.
        return CollapsedActions.noActions();
    }

    /**
     * Attempts to collapse all enabled actions on the given node.
     *
     * @param node The node to collapse actions on.
     * @param tagDataStore The tag data store.
     * @return The collapsed actions.
     */
    public static CollapsedActions collapseEnabledActions(MessageFieldNode node, TagDataStore tagDataStore){
        // This follows the same order as collapseActions: XPath first, then the first extension
        // that accepts the node.
        if(ActionsToXPath.canGenerateXPaths(node)){
            return ActionsToXPath.collapseEnabledActions(node, tagDataStore);
        }

        for(ActionsToPathExtension actionsToPathExtension: ActionsToPathExtensions.getExtensions()){
            if(actionsToPathExtension.canGeneratePaths(node)){
                return actionsToPathExtension.collapseEnabledActions(node, tagDataStore);
            }
        }

        return CollapsedActions.noActions();
    }

}
