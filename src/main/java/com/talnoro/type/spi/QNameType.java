/*
 * Compares and renders QName strings when both sides carry message-field-node contexts, and
 * otherwise falls back to the inherited line-by-line string comparison and toString. Local names
 * are checked first. Namespace-aware resolution, through a tag-resolving function built from the
 * processing context's tag data store, runs only when the local names match and either QName
 * matching is enabled or there is no processing context.
 */
package com.talnoro.type.spi;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.google.common.base.Function;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * {@link OpaqueType} for handling QName equivalence support.
 */
public class QNameType extends StringType implements OpaqueType {

    @Override
    public boolean equivalent(Object expected, Object actual, OpaqueTypeContext expectedContext, OpaqueTypeContext actualContext) {
        if (expectedContext instanceof MessageFieldNodeOpaqueTypeContext && actualContext instanceof MessageFieldNodeOpaqueTypeContext) {

            MessageFieldNodeOpaqueTypeContext expectedMsgCxt = (MessageFieldNodeOpaqueTypeContext)expectedContext;
            MessageFieldNodeOpaqueTypeContext actualMsgCxt = (MessageFieldNodeOpaqueTypeContext)actualContext;
            FieldActionProcessingContext faCxt = expectedMsgCxt.getFieldActionProcessingContent();

            // local names are compared case sensitively
            String expectedLocalName = QNameUtils.getQNameLocalName((String)expected);
            String actualLocalName = QNameUtils.getQNameLocalName((String) actual);
            boolean localNamesMatch = StringUtils.equals(expectedLocalName, actualLocalName);

            // A null processing context counts as QName matching being enabled, so namespaces are
            // still resolved in that case.
            if (localNamesMatch && (faCxt == null || faCxt.isQNameMatching())) {

                MessageFieldNode expectedNode = expectedMsgCxt.getNode();
                MessageFieldNode actualNode = actualMsgCxt.getNode();

                // A null processing context supplies no tag data store.
                TagDataStore store = faCxt == null ? null : faCxt.getTagDataStore();
                Function<MessageFieldNode, String> function = new TagResolvingFunction(new TagDataStoreTagReplacer(store));

                // namespaces may have tag replacements so need resolving
                String expectedName = QNameUtils.getQName((String) expected, expectedNode, function, null);
                // When resolution leaves the expected string unchanged, the raw strings must match
                // exactly and the actual value is never resolved.
                if (Objects.equals(expectedName, expected))
                {
                    return Objects.equals(expected, actual);
                }

                String actualName = QNameUtils.getQName((String) actual, actualNode, function, null);
                return StringUtils.equals(expectedName, actualName);
            }

            // A local-name mismatch always returns false. With QName matching disabled, matching
            // local names alone make the values equivalent.
            return localNamesMatch;
        }
        // If either is not a MessageFieldNodeOpaqueTypeContext or they are null we need to do a straight comparison
        // by calling our parents.
        return equivalent(expected, actual);
    }

    @Override
    public String toString(Object object, OpaqueTypeContext cxt) {
        if(!(cxt instanceof MessageFieldNodeOpaqueTypeContext)) {
            // Without a node context there is no node or tag store to resolve against.
            return toString(object);
        }

        MessageFieldNodeOpaqueTypeContext msgCxt = (MessageFieldNodeOpaqueTypeContext) cxt;
        MessageFieldNode node = msgCxt.getNode();

        FieldActionProcessingContext faCxt = msgCxt.getFieldActionProcessingContent();
        TagDataStore store = faCxt == null ? null : faCxt.getTagDataStore();
        Function<MessageFieldNode, String> function = new TagResolvingFunction(new TagDataStoreTagReplacer(store));

        // Uses the same tag-resolving function as equivalent, so the rendered form matches the
        // form used in comparison.
        return QNameUtils.getQName((String)object, node, function, null);
    }
}
