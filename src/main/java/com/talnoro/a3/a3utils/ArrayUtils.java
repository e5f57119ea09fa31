/*
 * Static helpers that decide, from schema definitions, whether a path node is an array container,
 * and whether a child is a generic array element, meaning no sibling has a name. They also give
 * that element's zero-based position. A definition comes from the node's AssocDef when there is
 * one, or else from looking up its definition ID in the schema named on the node through
 * StaticSchemaProvider. Setting ignoreSchema skips the definition lookup, leaving only the
 * sibling-name check.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.path.PathNode;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.StringUtils;

public class ArrayUtils {

    private ArrayUtils() {
        // Not to be instantiated
    }

    /**
     * Informs clients when treating generated array elements if all that is required
     * is the primary schema definition of the array.  The array can be treated
     * in the standard way.
     * <p>
     * If a client desires to know if an individual element is either unnamed
     * element or a named element that matches a rules-defined element name,
     * it will also need to call {@link #isArrayElement(PathNode)}.
     *
     * @param node
     *            to check is an array node for the primary definition.
     */
    public static boolean isArrayContainer(final PathNode<?> node) {
        // True exactly when getArrayDefinition finds an ArrayDefinition for the node.
        return getArrayDefinition(node) == null ? false : true;
    }

    /**
     * Checks if the given node is an element of an array and has no name, i.e.
     * not a rules-defined array element.
     *
     * @param node
     *            to check if is a generic array element (this does not include
     *            rules-defined elements of an array).
     * @return {@code true} if the node is both a generic element of an array and
     *         has no name defined.
     */
    public static <T extends PathNode<T>> boolean isArrayElement(final T node) {
        return isArrayElement(node, false);
    }

    /**
     * Checks if the given node is an element of an array and has no name, i.e.
     * not a rules-defined array element.
     *
     * @param node
     *            to check if is a generic array element (this does not include
     *            rules-defined elements of an array).
     * @param ignoreSchema
     *            if <code>true</code> then the underlying schema will be
     *            ignored and all nodes will be deemed array
     *            elements if their parent has no named children
     * @return {@code true} if the node is both a generic element of an array and
     *         has no name defined.
     */
    public static <T extends PathNode<T>> boolean isArrayElement(final T node, final boolean ignoreSchema) {
        // Arrays must have a parent...
        final PathNode<?> parent = node.getParent();
        // A node without a parent is never an element. Otherwise, with ignoreSchema the parent's
        // definition is not consulted at all, and the answer depends only on whether all of the
        // parent's children are unnamed.
        if (parent == null) {
            return false;
        }

        // ...and the parent usually has to have a definition which is an array...
        if (ignoreSchema || isArrayContainer(parent)) {
            /*
             * ...and if the parent has any children with a non-blank
             * name, then the current node can not be a generic array
             * element.
             */
            return hasNoNamedChildren(parent);
        } else {
            // A parent that is not an array in its schema never holds generic elements while the
            // schema is respected.
            return false;
        }
    }

    /**
     * Use this method when generating a key for an object, based on the object's
     * position within an array.
     * <p>
     * As with most keys, these use the 'key' term as in database-key, not as in
     * key/value pairs.
     *
     * @param node
     *            is a node that is an element of an array
     * @return an Integer that is a unique identifier for the node inside the
     *         array
     *
     * @see #getArrayElementIndex(PathNode, boolean)
     */
    public static <T extends PathNode<T>> Integer getArrayElementIndex(final T node) {
        return getArrayElementIndex(node, false);
    }

    /**
     * Use this method when generating a key for an object, based on the object's
     * position within an array.
     * <p>
     * As with most keys, these use the 'key' term as in database-key, not as in
     * key/value pairs.
     * @param node
     *            is a node that is an element of an array
     * @param ignoreSchema
     *            if <code>true</code> then the underlying schema will be
     *            ignored and all nodes will be deemed array
     *            elements if their parent has no named children
     *
     * @return an Integer that is a unique identifier for the node inside the
     *         array
     */
    public static <T extends PathNode<T>> Integer getArrayElementIndex(final T node, final boolean ignoreSchema) {
        // The position is found with indexOf on the parent's child list, so it is zero-based: for
        // three unnamed children under an array, the last gives 2. A non-element gives null rather
        // than an index.
        return isArrayElement(node, ignoreSchema) ? node.getParent().getChildren().indexOf(node) : null;
    }

    /**
     * @param node
     * @return the <code>ArrayDefinition</code> associated with the given node
     * or <code>null</code> if this node is not an array
     */
    public static ArrayDefinition getArrayDefinition(final PathNode<?> node) {
        Definition definition = null;
        AssocDef assocDef = node.getAssocDef();
        // The AssocDef wins whenever present; the schema lookup is only a fallback for nodes that
        // carry just a definition ID.
        if (assocDef != null) {
            definition = assocDef.getReferencedDefinition();
        } else {
            final String assocDefId = node.getAssocDefID();
            if (assocDefId != null) {
                final String schemaName = node.getSchemaName();
                // The lookup goes through the global schema provider, so the result depends on
                // which schemas it has registered; an unknown schema leaves the definition null.
                final Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
                if (schema != null) {
                    definition = schema.getDefinitions().getChild(assocDefId);
                }
            }
        }

        // Any definition other than an array, and a missing one, both give null.
        if (definition instanceof ArrayDefinition) {
            return (ArrayDefinition) definition;
        }
        return null;
    }

    /**
     * Checks whether none of the children of the given node has a name.
     *
     * @param node
     *            tree to check for named children.
     * @return <code>true</code> if the given node has no child with a non-empty name,
     *         <code>false</code> otherwise.
     */
    private static boolean hasNoNamedChildren(final PathNode<?> node) {
        // Every child is cast to MessageFieldNode, so this helper only accepts trees of that type.
        // Null or blank names count as unnamed, and a node with no children gives true.
        for (final Object child : node.getChildren()) {
            if (!StringUtils.isBlankOrNull(((MessageFieldNode) child).getName())) {
                return false;
            }
        }
        return true;
    }
}
