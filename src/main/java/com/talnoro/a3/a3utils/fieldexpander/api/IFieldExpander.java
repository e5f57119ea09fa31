package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.schema.mapping.MessageFieldNodePathResolver;

/**
 * <p>Performs generic field schema expansion and collapsing of elements.</p>
 *
 * <p>Field expanders are used to add sub-fields for a field to a message or
 * message sub-tree.</p>
 *
 * <p><b>NOTE:</b> IFieldExpander should be stateless as they are used for
 * many nodes across the system, they should operate solely on the node it is
 * currently working on; see IFieldExpanderPropertiesEditor for the user
 * configuration object.</p>
 */
public interface IFieldExpander {

    /**
     * Expand the MessageFieldNode.
     *
     * @param mfn the node to expand. This is typically a simple field or
     *          container node.
     *
     * @param settings an instance of ExpandSettings this contains state information that is
     *                 created by the caller of the IFieldExpander.
     *
     * @throws Exception if an error occurs while expanding the field. It can be
     *         used to indicate that the IFieldExpander could not parse the node.
     */
    void expandField(MessageFieldNode mfn, ExpandSettings settings) throws Exception;

    /**
     * Collapse the MessageFieldNode.
     *
     * @param mfn the node to collapse. This is typically a simple
     *          field or a container node that has a complex type attached to it. If
     *          the node is not collapsible simply implement this as a no-op method.
     *
     * @param settings the settings associated with this call.
     *
     * @return true if the collapse was successful.
     */
    boolean collapseField(MessageFieldNode mfn, CollapseSettings settings) throws Exception;

    /**
     * By default this method just returns the node it is passed. An implementing
     * expander may traverse the MessageFieldNode tree and return the node the
     * collapse value must be taken from in the viewer.
     *
     * @param node the node being collapsed.
     *
     * @return the node whose value should be used as the collapse target value.
     */
    default MessageFieldNode getCollapseNodeForViewer(MessageFieldNode node) {
        // Identity by default. Expanders whose collapsed value lives on another node in the tree
        // override this so the viewer reads that node instead.
        return node;
    }

    /**
     * @return true if the expander must collapse the field before the field
     *         is required in raw form.
     */
    boolean collapseOnSerialisation();

    /**
     * Check if the expander wants to collapse the node before the given action is run.
     *
     * @param mfn the node the actions apply to.
     * @param lastAction the last successful action that was run or null.
     * @param filterAction the action that is about to be run.
     *
     * @return true if the expander must collapse the node otherwise false.
     */
    boolean isCollapsibleOnSerialisation(MessageFieldNode mfn, FieldAction lastAction, FieldAction filterAction);

    /**
     * Notification that a filter action is being added to the node. Does nothing by default.
     *
     * @param node the node the action applies to.
     * @param action the action about to be used.
     *
     */
    default void addingFilterAction(MessageFieldNode node, FieldAction action) {
    }


    /**
     * By default this method will return false. If an implementation uses
     * FieldActions that will be applied to the text value of a MessageFieldNode
     * then it can return true to indicate that after the
     * FieldAction has been applied, the text value should be set back into the MessageFieldNode
     * via {@link MessageFieldNode#setExpression(Object, com.talnoro.type.Type)}
     *
     * @param node the node being processed.
     */
    default boolean isUpdateFieldRequired(MessageFieldNode node) {
        // false means the node's text is left as is after a FieldAction runs. Returning true makes
        // the caller write the processed text back with setExpression.
        return false;
    }

    /**
     * Creates a new instance of a {@link MessageFieldNodePathResolver} for the given node. By default an
     * UnsupportedOperationException will be thrown.
     * @param node the node to resolve paths for.
     * @return MessageFieldNodePathResolver
     * @throws UnsupportedOperationException if the implementing IFieldExpander does not support resolving field paths.
     */
    default MessageFieldNodePathResolver newPathResolver(MessageFieldNode node) throws UnsupportedOperationException {
        // Expanders that cannot resolve field paths keep this default, so callers must be ready to
        // catch UnsupportedOperationException rather than expect null.
        throw new UnsupportedOperationException();
    }
}
