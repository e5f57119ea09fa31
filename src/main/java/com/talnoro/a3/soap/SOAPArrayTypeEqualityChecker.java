package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.text.MessageFormat;

import org.apache.commons.lang.ObjectUtils;

/**
 * Equality checker for SOAP-encoded array type strings, where an expected "[]" size is filled in
 * from the element children of the parent node before comparing.
 */
public class SOAPArrayTypeEqualityChecker extends EqualityAction.DefaultEqualityChecker {

    private final MessageFieldNode parent;

    public SOAPArrayTypeEqualityChecker(final MessageFieldNode parent) {
        this.parent = parent;
    }

    /**
     * Compares string values as SOAP array type declarations (array size, then type without prefixes).
     * Values of any other type are passed to the default comparison.
     * @param resultSet result collection to add results to
     * @param sourceNode source node (if any)
     * @param inputNode input node (if any)
     * @param action field action object
     * @param type type of expected value
     * @param expectedObject expected object
     * @param receivedObject the received object
     * @param context processing context
     */
    @Override
    public void performEqualityCheck(final ActionResultCollection resultSet,
            final FieldActionObject sourceNode, final FieldActionObject inputNode,
            final FieldAction action, final Type type, final Object expectedObject,
            final Object receivedObject, final FieldActionProcessingContext context) {

        if (NativeTypes.STRING.getInstance().equals(type)) {

            String valueOfExpected = type.toString(expectedObject);
            String valueOfReceived = type.toString(receivedObject);

            // Only the expected value is compiled, so an unsized "[]" in the received value still
            // yields size -1.
            valueOfExpected = X_compileArraySize(valueOfExpected);

            // Sizes are compared before the type names, so a size mismatch reports only the sizes
            // and never reaches the name check.
            int expectedArraySize = X_calculateArraySize(valueOfExpected);
            int receivedArraySize = X_calculateArraySize(valueOfReceived);

            //Check Array sizes
            if (expectedArraySize != receivedArraySize) {
                if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                    resultSet.add(new ActionResultImpl(sourceNode, inputNode,
                            action, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(
                            GHMessages.SOAPArrayTypeEqualityChecker_expectButRecArrySize,
                            expectedArraySize, receivedArraySize)));
                }

                // A size mismatch ends the check here with a warning at most; no pass is added.
                return;
            }

            //Strip prefixes and array sizes and compare
            valueOfExpected = X_trimArraySizesAndPrefixes(valueOfExpected);
            valueOfReceived = X_trimArraySizesAndPrefixes(valueOfReceived);

            // Prefix-free comparison, so "xsd:string[3]" and "ns1:string[3]" count as equal.
            if (ObjectUtils.equals(valueOfExpected, valueOfReceived)) {
                if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
                    resultSet.add(new ActionResultImpl(sourceNode, inputNode, action, ActionResultCollection.ResultLevel.PASS, null));
                }

            } else {
                if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
                    // The message quotes the original values, not the stripped ones, so the user
                    // sees what was actually compared.
                    resultSet.add(new ActionResultImpl(sourceNode, inputNode, action, ActionResultCollection.ResultLevel.WARNING,
                            EqualityAction.getMessageText(type.toString(expectedObject), type.toString(receivedObject))));
                }

            }

            return;
        }

        // Non-string types fall through to the default equality rules unchanged.
        super.performEqualityCheck(resultSet, sourceNode, inputNode, action, type,
                expectedObject, receivedObject, context);

    }

    /**
     * Strips out the size prefix and any namespace prefixes.
     * @param arrayDec type string of array including array size eg: xsd:string[]
     * @return string of type up to but not including the last '[', without any namespace prefix
     */
    private String X_trimArraySizesAndPrefixes(final String arrayDec) {

        String toReturn = arrayDec;

        // The last '[' is used so that for "xsd:int[][2]" only the final "[2]" is removed, leaving
        // "int[]".
        int sizeStart = toReturn.lastIndexOf("["); //$NON-NLS-1$

        if (sizeStart != -1) {
            toReturn = toReturn.substring(0, sizeStart);
        }

        // Only the text up to the first ':' is dropped as a prefix.
        int declareIndex = toReturn.indexOf(":"); //$NON-NLS-1$

        if (declareIndex != -1) {
            toReturn = toReturn.substring(declareIndex + 1);
        }

        return toReturn;
    }

    /**
     * Attempts to extract the declared size of the array from string representation of the type declaration.
     * @param arrayDec String in form [0-9]+ will attempt to parse an array size.
     * @return array size or -1 if array size not specified or not a number.
     */
    private int X_calculateArraySize(final String arrayDec) {

        int sizeStart = arrayDec.lastIndexOf("["); //$NON-NLS-1$
        int sizeEnd = arrayDec.lastIndexOf("]"); //$NON-NLS-1$


        // Requires at least one character between the last '[' and ']'; "[]" and strings with no
        // brackets give -1, so two unsized declarations compare as equal sizes.
        if (sizeEnd - sizeStart > 1) {

            String sizeStr = arrayDec.substring(sizeStart + 1, sizeEnd);

            //Throws a number format exception if not valid.
            try {
                // Non-numeric or overflowing text such as "[n]" or "[99999999999]" is caught and
                // treated as unsized (-1).
                return Integer.valueOf(sizeStr);
            } catch (Exception e) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Replaces every "[]" with the count of "xml.Element" children of the parent, e.g.
     * "xsd:string[]" with three element children becomes "xsd:string[3]". With no parent the value
     * is returned unchanged.
     */
    private String X_compileArraySize(final String valueOfExpected) {

        int sizeStart = valueOfExpected.lastIndexOf("[]");
        if (sizeStart != -1  && this.parent != null) {                     // it is an array


            int count = 0;
            for (MessageFieldNode child : this.parent.getChildren()) {
                if ("xml.Element".equals(child.getMetaType())) {
                    count++;
                }
            }


            // replace() rewrites every "[]", not just the last one, so all unsized dimensions
            // receive the same count.
            return valueOfExpected.replace("[]", "[" + count + "]");
        }

        return valueOfExpected ;


    }
}
