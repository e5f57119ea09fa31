/*
 * Converts between the runtime message field tree and the editable node tree.
 * createMessageFieldNode builds nodes recursively, each inside its own
 * FieldActionUtils.processWithoutRules call by way of a Runnable. The createMessageField overloads
 * all end in one private method that hands the node tree to a RemoveOptionalUtils transformer.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.ArrayMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFieldWriter;
import com.talnoro.a3.a3core.MessageFieldWriters;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

public class MessageFieldConversionUtils {

    public static MessageFieldNode createMessageFieldNode(MessageField messageField) {
        return createMessageFieldNode(messageField, false);
    }

    public static MessageFieldNode createMessageFieldNode(MessageField messageField, boolean isSubscriptionTree) {
    	// Only the root's kind is chosen here; children are made by the parent's createNewNode,
    	// and the root is built with isUnderArray false so it always gets a name.
    	MessageFieldNode createNode = isSubscriptionTree ? SubscriberMessageFieldNodes.create() : MessageFieldNodes.create();
        FieldActionUtils.processWithoutRules(createNode, X_createBuildProcess(createNode, messageField, false));
        return createNode;
    }

    private static void X_buildNode(MessageFieldNode dstNode, MessageField srcField, boolean isUnderArray) {
        final String metaType = srcField.getMetaType();
        final String name = srcField.getName();
        final Object value = srcField.getValue();
        final Type type = TypeManager.INSTANCE.getType(metaType, srcField.getType());

        // A Message value becomes a container: the node keeps its current expression text but
        // takes the field's type, holds the whole message as its value, and gets one child per
        // contained field.
        if (value instanceof Message) {
            dstNode.setName(name);
            dstNode.setExpression(dstNode.getExpression(), type);
            dstNode.setValue(value, type);

            for (final MessageField child : ((Message) value)) {
                final MessageFieldNode newNode = dstNode.createNewNode();
                // The child is attached before it is built, so during its build it already sits
                // under its parent.
                dstNode.addChild(newNode);
                // Children of an ArrayMessage are built as array elements, which leaves their
                // names unset.
                FieldActionUtils.processWithoutRules(newNode, X_createBuildProcess(newNode, child, value instanceof ArrayMessage));
            }

        } else {
            if (!isUnderArray) {
                dstNode.setName(name);
            }

            dstNode.setExpression(value, type);
            dstNode.setValue(value, type);
        }

        // Falls back to the resolved type's name when the field carries no meta type.
        dstNode.setMetaType(metaType == null ? type.getName() : metaType);
        // True exactly when the source value is null, for containers and leaves alike.
        dstNode.setIsNull(srcField.getValue() == null);
    }

    /**
     * Returns a field in which optional fields have been removed as well as hidden due to them being a null.
     * The values on all fields will then be in the encoded format.
     * @param rootNode The source messages rootNode.
     * @param modificationStore the modification store.
     * @return a message field representation of the node.
     */
    public static MessageField createMessageFieldRemovingOptionalFields(MessageFieldNode rootNode, MFNModificationStore modificationStore) {
        return createMessageField(rootNode, MessageFieldWriters.INSTANCE, modificationStore);
    }

    /**
     * Returns a field in which optional fields have not been removed as well as hidden due to them being a null.
     * The value on the fields will remain unchanged.
     * @param rootNode The source messages rootNode.
     * @return a message field representation of the node.
     */
    public static MessageField createMessageField(MessageFieldNode rootNode) {
        return createMessageField(rootNode, MessageFieldWriters.INSTANCE);
    }

    /**
     * Returns a field where the value has not been changed.
     * @param rootNode The source node to transform.
     * @param writer Defines how the field will be represented, encoded etc.
     * @return a message field with the unchanged values.
     */
    public static MessageField createMessageField(MessageFieldNode rootNode, MessageFieldWriter writer) {
        return createMessageField(rootNode, writer, MFNModificationStore.NONE);
    }

    /**
     * Returns a field in which optional fields have been maybe left out as well as hidden due to them being a null.
     * @param rootNode The source messages rootNode.
	 * @return a message field representation of the node.
     */
    private static MessageField createMessageField(MessageFieldNode rootNode, MessageFieldWriter writer, MFNModificationStore modificationStore) {

        // A missing writer fails here, before any transformer is built.
        if (writer == null) {
            throw new NullPointerException();
        }

        // True exactly when a store other than NONE is given, so only
        // createMessageFieldRemovingOptionalFields passes true; the comparison is by identity.
        boolean includeOptionals = modificationStore != MFNModificationStore.NONE;

        final RemoveOptionalUtils.Transformer transformer = new RemoveOptionalUtils.TransformerImpl(writer, includeOptionals, modificationStore);

        return transformer.transform(rootNode, false);
    }

    /**
     * Wrapping the build in a Runnable lets processWithoutRules decide when it runs; the captured
     * arguments are final and fixed per node.
     */
    private static Runnable X_createBuildProcess(final MessageFieldNode node, final MessageField field, final boolean isUnderArray) {
        final Runnable r = new Runnable() {

			@Override
			public void run() {
                X_buildNode(node, field, isUnderArray);
            }
        };
        return r;
    }
}
