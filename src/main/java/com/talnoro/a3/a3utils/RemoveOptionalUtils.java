/*
 * Prunes optional nodes from a message field tree and, separately, turns such a tree into a
 * MessageField structure. removeOptionalNulls walks every given node and fills one shared buffer
 * with optional leaves that have no value and with optional messages that are empty but were
 * recorded as once having children. It removes them only after the walk is done. When an optional
 * message qualifies as a whole, the buffer entries for its subtree are collapsed into one entry
 * for the message. TransformerImpl builds fields recursively, uses a MessageFieldWriter for leaf
 * values, and may leave out optional fields that come out null.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultArrayMessage;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFieldWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RemoveOptionalUtils {
    public static final void removeOptionalNulls(Collection<? extends MessageFieldNode> nodes, MFNModificationStore mfnModifications) {
        // One buffer is shared by all the given nodes so that every removal can be deferred until
        // the whole traversal is finished.
        List<MessageFieldNode> removeBuffer = new ArrayList<MessageFieldNode>();
        for (MessageFieldNode node : nodes) {
            removeOptionalNulls_helper(removeBuffer, node, mfnModifications);
        }
        
        // Removing only after the walk means no node's children change while the helper is still
        // iterating over them.
        for (MessageFieldNode node : removeBuffer) {
            node.remove(); 
        }
    }

    /**
     * Returns true when the subtree holds something that stops an enclosing optional message from
     * being removed: an optional leaf with a value, or an optional message that was itself
     * blocked. Entries it queues are appended after the buffer's current size.
     */
    private static boolean removeOptionalNulls_helper(List<? super MessageFieldNode> removeBuffer, MessageFieldNode node, MFNModificationStore mfnModifications) {
        if (!node.isMessage()) {
            return removeOptionalNull(removeBuffer, node);
        }
        
        // A childless message is queued only if it is optional and the store says it had children.
        // It returns false either way, so it never blocks its parent.
        if (node.getChildCount() == 0) {
            if (node.isOptional() && mfnModifications.hadChildElements(node)) {
                removeBuffer.add(node);
            }
            return false;
        }

        // A non-optional message is never queued itself. Each child is handled on its own, and the
        // result is always false.
        if (!node.isOptional()) {
            for (MessageFieldNode child : node.getChildren()) {
                removeOptionalNulls_helper(removeBuffer, child, mfnModifications);
            }
            return false;
        }
        
        boolean localRemoveAllowed = true;
        // initialSize marks where this message's own entries begin in the buffer, so they can be
        // collapsed afterwards.
        int initialSize = removeBuffer.size();
        for (MessageFieldNode child : node.getChildren()) {
            int localSize = removeBuffer.size();
            if (removeOptionalNulls_helper(removeBuffer, child, mfnModifications)) {
                localRemoveAllowed = false;
            } 
            else {
                // The child did not block, but what it queued does not start with the child
                // itself. This happens when a non-optional child queued only some of its
                // descendants, so this message cannot be removed whole.
                if (localSize < removeBuffer.size() && removeBuffer.get(localSize) != child) {
                    localRemoveAllowed = false;
                }
            }
        }
        
        // Example: optional message M with optional null leaves A and B. The buffer grows from n
        // to n+2 holding A and B, nothing blocks, and optimiseRemoval leaves just M at index n.
        if (canOptimiseRemoval(removeBuffer, localRemoveAllowed, initialSize)) {
            optimiseRemoval(removeBuffer, node, initialSize);
        }
        
        return !localRemoveAllowed;
    }

    /**
     * Collapsing needs at least one entry queued under this node; if nothing under it was queued,
     * the message stays.
     */
    private static boolean canOptimiseRemoval(List<? super MessageFieldNode> removeBuffer, boolean localRemoveAllowed, int initialSize) {
        return localRemoveAllowed  && initialSize < removeBuffer.size();
    }

    /**
     * An optional leaf with a null value is queued, and one with a value returns true to block its
     * parent. A non-optional leaf is ignored and returns false.
     */
    private static boolean removeOptionalNull(List<? super MessageFieldNode> removeBuffer, MessageFieldNode node) {
        if (node.isOptional()) {
            if (node.getValue() != null) {
                return true;
            }
            removeBuffer.add(node);
        }
        
        return false;
    }

    /**
     * Overwrites this node's first entry with the node and drops the entries after it, so only the
     * message itself is removed.
     */
    private static void optimiseRemoval(List<? super MessageFieldNode> removeBuffer, MessageFieldNode node, int initialSize) {
        removeBuffer.set(initialSize, node);
        if (initialSize + 1 < removeBuffer.size()) {
            removeBuffer.subList(initialSize + 1, removeBuffer.size()).clear();
        }
    }


    /**
     * A null result means the field is left out. isArrayElement tells whether the node is a child
     * of an array container.
     */
    interface Transformer { MessageField transform(MessageFieldNode node, boolean isArrayElement); }
    
    /**
     * hideOptionalNulls decides whether optional nodes may be dropped; modificationStore supplies
     * the had-children history.
     */
    public static final class TransformerImpl implements Transformer { 
        private final MessageFieldWriter       writer;
        private final boolean                  hideOptionalNulls;
        private final MFNModificationStore modificationStore;
        
        TransformerImpl (MessageFieldWriter writer, boolean hideOptionalNulls, MFNModificationStore modificationStore) {
            this.writer = writer;
            this.hideOptionalNulls = hideOptionalNulls;
            this.modificationStore = modificationStore;
        }

        @Override
        public MessageField transform(MessageFieldNode node, boolean isArrayElement) {
            if (node.isMessage()) {
                return transformMessage(node, isArrayElement);
            }
            
            return transformLeaf(node, isArrayElement);
        }
        
        private MessageField transformMessage(MessageFieldNode node, boolean isArrayElement) {
            // A null message outside an array, other than the root, gives no field. Array elements
            // and the root are still built.
            if (!isArrayElement && node.isNull() && !MessageFieldNodes.isRoot(node)) {
                return null;
            }
            
            // Starts as true only for optional nodes while hiding is on. It is cleared as soon as
            // any optional child yields a field.
            boolean removeAllowed = removeAllowed(node);
            if (node.getChildCount() == 0 && removeAllowed && modificationStore.hadChildElements(node)) {
                return null;
            }
            
            // Array containers build a DefaultArrayMessage, and their children are transformed as
            // array elements, so leaf children get empty names.
            boolean isArray = ArrayUtils.isArrayContainer(node);
            Message message = isArray ? new DefaultArrayMessage() : new DefaultMessage();
            boolean hasRemovedOptional = false;
            for (Iterator<MessageFieldNode> iterator = node.getChildren().iterator(); iterator.hasNext();) {
                MessageFieldNode child = iterator.next();
                MessageField childField = transform(child, isArray);
                if (childField != null) {
                    message.add(childField);
                    if (removeAllowed && child.isOptional()) {
                        removeAllowed = false;
                    }
                }
                else {
                    if (removeAllowed && child.isOptional()) {
                        hasRemovedOptional = true;
                    }
                }
            }
            // The message is dropped only when at least one optional child was removed and none
            // survived, and never at the root. Fields from non-optional children do not prevent
            // this.
            if (hasRemovedOptional && removeAllowed && !MessageFieldNodes.isRoot(node)) {
                return null;
            }
            MessageField field = new MessageField(node.getName(), message);
            // When the node has a schema name and an "any" assoc def, the assoc def's ID becomes
            // the meta type; otherwise the node's own meta type is used.
            if (node.getSchemaName() != null && node.getAssocDef() != null && node.getAssocDef().isAny()) {
                field.setMetaType(node.getAssocDef().getID());
            } else {
                field.setMetaType(node.getMetaType());                
            }
            
            // Any array elements that are empty are considered to be 
            // deleted not modified
            if (isArrayElement && field.containsMessage() && field.getMessageValue().size() == 0) {
                field.setValue(null);
            }
            return field;
        }

        private MessageField transformLeaf(MessageFieldNode node, boolean isArrayElement) {
            // Leaves inside an array get an empty name; other leaves keep the node name.
            MessageField field = new MessageField(isArrayElement ? "" : node.getName(), null);

            this.writer.setValue(field, node);

            // An optional leaf whose written value is null is left out when hiding is on.
            // Otherwise a null value is kept.
            if (removeAllowed(node)) {
                if (field.getValue() == null ) {
                    return null;
                }
            }

            field.setMetaType(node.getMetaType());
            return field;
        }
        
        /**
         * True only when hiding is on and the node is optional.
         */
        private boolean removeAllowed(MessageFieldNode node) {
            if (hideOptionalNulls && node.isOptional()) {
                return true;
            }
            return false;
        }
        
        
    }
}
