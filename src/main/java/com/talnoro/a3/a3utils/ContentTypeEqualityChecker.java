/*
 * Equality checker for Content-Type values. When the field's type is the native STRING type,
 * values are compared as media types through an alias whose equivalent method parses both strings
 * with HttpCore's ContentType and compares their rendered forms. Other types go unchanged to the
 * default checker.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.spi.StringType;
import com.google.common.base.Objects;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.hc.core5.http.ContentType;

public class ContentTypeEqualityChecker extends EqualityAction.DefaultEqualityChecker {

    private final static Type CONTENT_TYPE = NativeTypes.STRING.createAlias("Content-Type", new StringType() { //$NON-NLS-1$
        @Override
        public boolean equivalent(Object object1, Object object2) {
            // Null-safe equality short-circuits first, so identical values and two nulls never
            // reach parsing.
            if (Objects.equal(object1, object2) ) {
                return true;
            }

            if ( object1 instanceof String && object2 instanceof String ) {
                try {
                    // Two strings count as equal when parsing and re-rendering them gives the same
                    // text, even if the raw strings differ in layout.
                    return normalize((String) object1).equals(normalize((String) object2));
                } catch (final UnsupportedCharsetException ignored) {
                    // Do nothing
                }
            }

            // Non-strings, and strings naming an unsupported charset, fall back to plain string
            // equivalence.
            return super.equivalent(object1, object2);
        }

        private String normalize(final String object1) {
            final ContentType contentType = ContentType.parse(object1);
            return contentType == null ? object1 : contentType.toString();
        }
    });

    @Override
    public void performEqualityCheck(final ActionResultCollection resultSet,
            final FieldActionObject sourceNode,
            final FieldActionObject inputNode,
            final FieldAction action,
            final Type type,
            final Object expectedObject,
            final Object receivedObject,
            final FieldActionProcessingContext context) {

        // Only the exact STRING type is swapped for the Content-Type alias; any other type,
        // including other aliases, is used as given.
        final Type equalityType = NativeTypes.STRING.getInstance().equals(type) ? CONTENT_TYPE : type;

        super.performEqualityCheck(resultSet, sourceNode, inputNode, action, equalityType, expectedObject, receivedObject, context);
    }
}
