/*
 * Validates that a received field value equals an expected expression. process resolves tags in
 * the expression, hands "any" associations that resolve to a whole FieldActionObject to
 * processFieldActionObject, turns byte arrays into hex, parses expected and received values
 * through the node's Type, and then delegates the comparison to an EqualityChecker. The default
 * checker uses Type.equivalent, passing node contexts for opaque types, and records PASS or a
 * WARNING. On failure getMessageText builds the text: a plain expected/found pair, or for long
 * values a short window around the first difference found by getFirstDifferPart.
 */
package com.talnoro.fieldactions.validate.equality;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageTagExpressionAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.Type;
import com.talnoro.type.spi.MessageFieldNodeOpaqueTypeContext;
import com.talnoro.type.spi.OpaqueTypeContext;
import com.talnoro.utils.GeneralUtils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EqualityAction extends MessageTagExpressionAction {

    public static final String NAME = GHMessages.ValidateAction_equality;
    /**
     * Shared, stateless default that setEqualityChecker falls back to when given null.
     */
    private static final EqualityChecker DEFAULT_EQUALITY_CHECKER_INSTANCE = new DefaultEqualityChecker();
    /**
     * Combined length of expected plus actual text above which getMessageText switches to the
     * compact difference window; it is also the budget the leading context is cut from.
     */
    private static final int CONSOLE_STRING_LENGTH_MAXIMUM = 256;
    /**
     * Cap on how many characters of each differing run are shown.
     */
    private static final int LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM = 120;
    /**
     * Cap on how many characters of matching text are shown before the difference.
     */
    private static final int LARGE_STRING_PREDIFFERPART_LENGTH_MAXIMUM = 10;
    /**
     * A combining character placed after each character of the actual run, so that run renders
     * struck through.
     */
    private static final char STRIKE_THROUGH_MARKER = '\u0336';
    /**
     * Never null, because the setter replaces null with the default.
     */
    private EqualityChecker equalityChecker = DEFAULT_EQUALITY_CHECKER_INSTANCE;

    public EqualityAction(String expression) {
        // Delegating to the no-arg constructor keeps one initialisation path before the expression
        // is stored.
        this();
        setExpression(expression);
    }

    public EqualityAction() {
    }

    public EqualityAction(boolean isEnabled) {
        this.setEnabled(isEnabled);
    }

    public void setEqualityChecker(EqualityChecker equalityChecker) {
        // Falling back here lets process call the checker without a null check.
        if (equalityChecker == null) {
            equalityChecker = DEFAULT_EQUALITY_CHECKER_INSTANCE;
        }
        this.equalityChecker = equalityChecker;
    }

    @Override
    public int getActionType() {
        return ValidateAction.EQUALITY_TYPE;
    }

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getOuterType() {
        return FieldAction.VALIDATE;
    }

    @Override
    public void process(FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceNode, FieldActionObject inputNode) {
        String expected = getExpression();

        if (expected == null) {
            // A missing expression is compared as empty text rather than failing tag replacement.
            expected = "";
        }

        try {
            // Tag replacement can yield any object, including null or a FieldActionObject, so the
            // result is inspected before being turned into text.
            Object ex = getTagReplacedValue(context.getTagDataStore(), expected, context, result, sourceNode);
            // A true return means a result has already been recorded for a structured "any" value.
            if (processFieldActionObject(ex, result, sourceNode, inputNode)) {
                return;
            }
            if (ex != null) {
                // Without this an array would print as its identity string; hex text gives a
                // comparable value.
                if (ex instanceof byte[]) {
                    ex = GeneralUtils.toHex((byte[]) ex);
                }
                expected = ex.toString();
            } else {
                // A null result becomes the text "null" through String.valueOf below.
                expected = null;
            }
        } catch (TagNotFoundException e) {
            // An unresolved tag ends processing with a COMPILE result only, and no comparison is
            // made.
            if (result.isStatusSupportted(ResultLevel.COMPILE)) {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.COMPILE, e.getMessage()));
            }
            return;
        }

        Type type = (Type) sourceNode.getAttribute(FieldActionObjectAttribute.TYPE);
        // This string form is what gets compared when there is no type or the typed parse fails.
        Object expectedObject = String.valueOf(expected);
        // try and parse the expected value into its type
        try {
            if (type != null) {
                // A failed parse here is only a warning, and the comparison continues with the
                // string form.
                expectedObject = type.valueOf(expected);
            }
        } catch (ParseException e) {
            if (result.isStatusSupportted(ResultLevel.WARNING)) {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, GHMessages.EqualityAction_notValidValue + e.getMessage()));
            }
        }

        // get and parse the received value
        Object value = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
        try {
            if (type != null) {
                // Unlike the expected value, a received value that fails strict parsing stops
                // processing after one warning that shows both values.
                value = type.valueOfStrict(value);
            }
        } catch (ParseException e) {
            if (result.isStatusSupportted(ResultLevel.WARNING)) {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, e.getMessage() + " " + getMessageText(
                    type.toString(expectedObject), type.toString(value))));
            }
            return;
        }

        // the two objects can now be compared
        equalityChecker.performEqualityCheck(result, sourceNode, inputNode, this, type, expectedObject, value, context);
    }

    /**
     * Builds the failure message from the expected and actual text. If the system property is set
     * to 5, "abcdefgh" is first cut to "abcde" inside the ellipsis message.
     */
    public static String getMessageText(String expectedString, String actualString) {
        // the message can be trimmed through a system property to keep console output short
        Integer trimLengthInt = Integer.getInteger("com.ibm.rational.rit.equality.message.trim");
        int esl = expectedString == null ? 0 : expectedString.length();
        if (trimLengthInt != null) {
            // A negative trim length is logged and otherwise ignored.
            if (trimLengthInt.intValue() < 0) {
                Logger.getLogger(EqualityAction.class.getName()).log(Level.WARNING,
                    MessageFormat.format(GHMessages.EqualityAction_NegativeTrimValueWarning, "com.ibm.rational.rit.equality.message.trim", trimLengthInt));
            } else {
                if (expectedString != null && esl > trimLengthInt) {
                    expectedString = MessageFormat.format(GHMessages.EqualityAction_trimmedExpectedValueWithEllipses, expectedString.substring(0,
                        trimLengthInt.intValue()));
                    esl = expectedString.length();
                }
                if (actualString != null && actualString.length() > trimLengthInt) {
                    actualString = MessageFormat.format(GHMessages.EqualityAction_trimmedActualValueWithEllipses, actualString.substring(0,
                        trimLengthInt.intValue()));
                }
            }
        }

        StringBuilder sb = null;
        int asl = actualString == null ? 0 : actualString.length();
        // For example, 200 expected plus 100 actual characters exceeds 256, so only the first
        // difference is shown instead of both full values.
        if ((esl + asl) > CONSOLE_STRING_LENGTH_MAXIMUM) {
            StringDifferPart firstDifferPart = getFirstDifferPart(expectedString, actualString);
            // The index of the first difference goes in the header; the brackets hold the expected
            // run followed by the struck-through actual run.
            sb = new StringBuilder(MessageFormat.format(GHMessages.EqualityAction_LargeString_expected, firstDifferPart.index));
            sb.append(firstDifferPart.commonPartBefore);
            sb.append("[");
            sb.append(firstDifferPart.differPartExpected);
            sb.append(firstDifferPart.differPartActual);
            sb.append("]");
        } else {
            sb = new StringBuilder(GHMessages.EqualityAction_expected);
            getMessageText(sb, expectedString);
            // Multi-line expected text ends with a newline, so a different "found" label is used
            // to follow it.
            if (sb.charAt(sb.length() - 1) == '\n') {
                sb.append(GHMessages.EqualityAction_found1);
            } else {
                sb.append(GHMessages.EqualityAction_found2);
            }
            getMessageText(sb, actualString);
        }
        return sb.toString();
    }

    /**
     * Appends one side of the message: a null label for null or the literal "null", multi-line
     * text on its own lines, otherwise the value in quotes.
     */
    private static void getMessageText(StringBuilder sb, String str) {
        if (str == null || str.equals("null")) { //$NON-NLS-1$
            sb.append(GHMessages.EqualityAction_null);
        } else if (str.contains("\n")) {  //$NON-NLS-1$
            sb.append(":\n").append(str); //$NON-NLS-1$
            // A trailing newline is guaranteed so the caller's last-character check picks the
            // label meant to follow a block.
            if (!str.endsWith("\n")) {  //$NON-NLS-1$
                sb.append("\n");  //$NON-NLS-1$
            }
        } else {
            sb.append(GHMessages.EqualityAction_vlaue).append(str).append("\"");
        }
    }

    @Override
    public FieldAction cloneAction() {
        // A fresh EqualityAction is filled through copyTo, so the clone does not share the
        // instance.
        return copyTo(new EqualityAction());
    }

    /**
     * Tests if the action is required to compare two {@link FieldActionObject}s. If the action is to test enclosed FieldActionObjects, then
     * the objects are given to the action and, if <code> true </code> is returned, processing should not continue.
     */
    private boolean processFieldActionObject(Object ex, ActionResultCollection result,
                                             FieldActionObject sourceNode, FieldActionObject inputNode) {
        AssocDef ad = null;
        try {
            // A ClassCastException leaves ad null, which falls through to the normal comparison.
            ad = (AssocDef) sourceNode.getAttribute(FieldActionObjectAttribute.ASSOC_DEF);
        } catch (ClassCastException cce) {
            // the attribute is not an AssocDef, so it is ignored
        }
        // Only an "any" association whose expected value resolved to a FieldActionObject is
        // handled here; anything else returns false.
        if (ex instanceof FieldActionObject && ad != null && ad.isAny()) {
            // The resolved object becomes the source node's value before the types are compared.
            sourceNode.setAttribute(FieldActionObjectAttribute.VALUE, ex);
            Type type = (Type) sourceNode.getAttribute(FieldActionObjectAttribute.TYPE);
            Type recType = (Type) inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
            // Only the type ids of the expected and received types are compared. A mismatch gives
            // a warning with both values and a match gives PASS, with no deeper comparison.
            if (recType.getType() != type.getType()) {
                if (result.isStatusSupportted(ResultLevel.WARNING)) {
                    result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.WARNING, MessageFormat.format(
                        GHMessages.EqualityAction_foundScalarValue, type.toString(ex), recType.toString(
                            inputNode.getAttribute(FieldActionObjectAttribute.VALUE)))));
                }
            } else if (result.isStatusSupportted(ResultLevel.PASS)) {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null));
            }
            return true;
        }
        return false;
    }

    /**
     * An implementation compares the already parsed values and adds PASS or WARNING to the result
     * set.
     */
    private interface EqualityChecker {
        void performEqualityCheck(ActionResultCollection resultSet, FieldActionObject sourceNode, FieldActionObject inputNode,
                                         FieldAction action, Type type, Object expectedObject, Object receivedObject,
                                         FieldActionProcessingContext context);
    }

    public static class DefaultEqualityChecker implements EqualityChecker {
        @Override
        public void performEqualityCheck(ActionResultCollection resultSet, FieldActionObject sourceNode,
                FieldActionObject inputNode, FieldAction action, Type type, Object expectedObject,
                Object receivedObject, FieldActionProcessingContext context) {
            // Opaque types need each node and the processing context to compare and print values,
            // so both nodes are cast to MessageFieldNode.
            if (type != null && type.isOpaque()) {
                // Opaque type - compare using the node contexts
                MessageFieldNode expectedNode = (MessageFieldNode) sourceNode;
                MessageFieldNode receivedNode = (MessageFieldNode) inputNode;
                OpaqueTypeContext expectedContext = new MessageFieldNodeOpaqueTypeContext(expectedNode, context);
                OpaqueTypeContext receivedContext = new MessageFieldNodeOpaqueTypeContext(receivedNode, context);
                if (!type.equivalent(expectedObject, receivedObject, expectedContext, receivedContext)) {
                    addFailedMessage(resultSet, sourceNode, inputNode, action, type,
                                     type.toString(expectedObject, expectedContext),
                                     type.toString(receivedObject, receivedContext));
                    return;
                }
            } else if (type == null) {
                // No type - compare the string forms
                String expectedString = String.valueOf(expectedObject);
                String receivedString = String.valueOf(receivedObject);
                if (!expectedString.equals(receivedString)) {
                    addFailedMessage(resultSet, sourceNode, inputNode, action, type, expectedString, receivedString);
                    return;
                }
            } else {
                // Normal type
                if (!type.equivalent(expectedObject, receivedObject)) {
                    addFailedMessage(resultSet, sourceNode, inputNode, action, type,
                                     type.toString(expectedObject), type.toString(receivedObject));
                    return;
                }
            }
            // All good!
            if (resultSet.isStatusSupportted(ResultLevel.PASS)) {
                resultSet.add(new ActionResultImpl(sourceNode, inputNode, action, ResultLevel.PASS, null));
            }
        }
        private void addFailedMessage(ActionResultCollection resultSet, FieldActionObject sourceNode,
                                      FieldActionObject inputNode, FieldAction action, Type type,
                                      String expectedString, String receivedString) {
            // A mismatch is recorded as a WARNING carrying the getMessageText output, and only if
            // the collection accepts warnings.
            if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
                resultSet.add(new ActionResultImpl(sourceNode, inputNode, action, ResultLevel.WARNING,
                    EqualityAction.getMessageText(expectedString, receivedString)));
            }
        }
    }

    /**
     * A null expression gives null; any other object is stored as its toString text.
     */
    public static FieldAction valueOf(Object expression) {
        if (expression != null) {
            EqualityAction action = new EqualityAction();
            action.setExpression(expression.toString());
            return action;
        }
        return null;
    }

    /**
     * Finds the first difference between expected (str1) and actual (str2). For "abcXYZdef"
     * against "abcPQRdef" the index is 3, the runs are "XYZ" and "PQR", and the leading context is
     * "abc".
     */
    static StringDifferPart getFirstDifferPart(String str1, String str2) {
        boolean differFound = false;
        StringDifferPart retVal = new StringDifferPart();
        if (str1 != null && str2 != null) {
            // Only the common-length prefix is scanned here; a longer tail is handled after the
            // loop.
            int length = Math.min(str1.length(), str2.length());
            for (int i = 0; i < length; i++) {
                if (str1.charAt(i) != str2.charAt(i)) {
                    differFound = true;
                    retVal.index = i;
                    StringBuilder sbExpected = new StringBuilder("");
                    StringBuilder sbActual = new StringBuilder("");
                    // The run grows from the first mismatch while the characters keep differing,
                    // and stops at a matching position, at the end of the shorter string, or at
                    // 120 characters.
                    for (int j = i; j < length && (j - i != LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM && str1.charAt(j) != str2.charAt(j)); j++) {
                        sbExpected.append(str1.charAt(j));
                        sbActual.append(str2.charAt(j));
                    }
                    retVal.differPartExpected = sbExpected.toString();
                    retVal.differPartActual = sbActual.toString();
                    break;
                }
            }
            // With no mismatch one string is a prefix of the other. "abc" against "abcdef" gives
            // index 3, an empty expected run and actual run "def".
            if (!differFound) {
                if (str1.length() < str2.length()) {
                    retVal.index = str1.length();
                    retVal.differPartExpected = "";
                    StringBuilder sbActual = new StringBuilder("");
                    for (int j = str1.length(); j < str2.length() && j - str1.length() != LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM; j++) {
                        sbActual.append(str2.charAt(j));
                    }
                    retVal.differPartActual = sbActual.toString();
                } else if (str1.length() > str2.length()) {
                    retVal.index = str2.length();
                    retVal.differPartActual = "";
                    StringBuilder sbExpected = new StringBuilder("");
                    for (int j = str2.length(); j < str1.length() && j - str2.length() != LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM; j++) {
                        sbExpected.append(str1.charAt(j));
                    }
                    retVal.differPartExpected = sbExpected.toString();
                } else {
                    retVal.index = -1;
                    retVal.differPartExpected = "";
                    retVal.differPartActual = "";
                }
            }
            // The leading context gets at most 10 characters, fewer if the two runs already use
            // most of the 256 budget. It is taken from str1 just before the index, or from its
            // start when the index is smaller.
            int consumedLength = retVal.differPartActual.length() + retVal.differPartExpected.length();
            int leftLength = CONSOLE_STRING_LENGTH_MAXIMUM - consumedLength;
            int reservedLength = Math.min(LARGE_STRING_PREDIFFERPART_LENGTH_MAXIMUM, leftLength);
            if (retVal.index >= reservedLength) {
                retVal.commonPartBefore = str1.substring(retVal.index - reservedLength, retVal.index);
            } else {
                retVal.commonPartBefore = str1.substring(0, Math.max(retVal.index, 0));
            }
            // Only the actual run is struck through, after its length has been counted for the
            // budget.
            retVal.differPartActual = decorateWithStrikeThrough(retVal.differPartActual);
            // the expected part is shown as it is, without strike-through
            retVal.differPartExpected = retVal.differPartExpected;
            return retVal;
        }
        // At least one side is null: the other side, cut to 120 characters, is the whole
        // difference from index 0, and with both null the index stays -1.
        retVal.index = -1;
        String str = str1 != null ? str1 : str2;
        if (str != null) {
            retVal.index = 0;
            retVal.commonPartBefore = "";
            if (str.length() > LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM) {
                str = str.substring(0, LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM);
            }
            if (str1 != null) {
                // The actual value is null
                retVal.differPartExpected = str;
            } else {
                retVal.differPartActual = decorateWithStrikeThrough(str);
            }
        }
        return retVal;
    }

    /**
     * Each character is followed by the marker, so "ab" becomes a, marker, b, marker and the
     * length doubles; null input returns null.
     */
    static String decorateWithStrikeThrough(String str) {
        StringBuilder retVal = new StringBuilder("");
        if (str == null) {
            return null;
        }
        for (int i = 0; i < str.length(); i++) {
            retVal.append(str.charAt(i));
            retVal.append(STRIKE_THROUGH_MARKER);
        }
        return retVal.toString();
    }

    /**
     * Holds the index of the first difference, the matching text shown before it, and each side's
     * differing run.
     */
    static class StringDifferPart {
        int index;
        String commonPartBefore;
        String differPartExpected;
        String differPartActual;
    }
}
