/*
 * Checks a field's received value against an expected expression and records whether they match.
 * process resolves tags in the expression and converts the result to text (byte arrays as hex).
 * Expectations that are themselves field objects on an "any" field go to processFieldActionObject.
 * Everything else is parsed through the field's Type and handed to the pluggable EqualityChecker,
 * whose default version adds PASS or WARNING results. getMessageText builds the failure text:
 * pairs of modest length are shown whole, and longer pairs are cut down by getFirstDifferPart to
 * the first differing run, with the actual side struck through.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.equality;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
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

/**
 * Equality validation action; the comparison rule can be replaced through setEqualityChecker while
 * tag resolution, type conversion and message building stay here.
 */
@SuppressWarnings("serial")
public class EqualityAction extends MessageTagExpressionAction {

    /**
     * System property read through Integer.getInteger in getMessageText; a non-negative value cuts
     * each shown value to that many characters, a negative one only logs a warning and leaves
     * values whole.
     */
    public static final String TRIM_VALUE_PROPERTY = "com.ibm.rational.rit.equality.message.trim"; //$NON-NLS-1$

    public static final String NAME = GHMessages.ValidateAction_equality;

    @Override
    public int getActionType() {
        return 0;
    }

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getOuterType() {
        return 1;
    }

    /**
     * Shared default used whenever no checker is set; it has no fields, so one instance can serve
     * every action.
     */
    private static final EqualityChecker DEFAULT_EQUALITY_CHECKER_INSTANCE = new DefaultEqualityChecker();

    /**
     * Combined length of expected and actual text above which getMessageText switches to the
     * first-difference form; getFirstDifferPart also uses it as the budget for the context prefix.
     */
    private static final int CONSOLE_STRING_LENGTH_MAXIMUM         = 256;
    /**
     * Cap on the characters of each differing run, and of a lone non-null string, kept by
     * getFirstDifferPart.
     */
    private static final int LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM = 120;
    /**
     * Largest number of matching characters shown before the first difference.
     */
    private static final int LARGE_STRING_PREDIFFERPART_LENGTH_MAXIMUM = 10;
    /**
     * Combining overlay character appended after each character, so the character before it
     * renders struck through.
     */
    private static final char STRIKE_THROUGH_MARKER = '\u0336';

    private EqualityChecker equalityChecker = DEFAULT_EQUALITY_CHECKER_INSTANCE;

    public void setEqualityChecker( final EqualityChecker equalityChecker ) {
        // Passing null restores the default, so equalityChecker is never null when process reaches
        // the comparison.
        this.equalityChecker = equalityChecker == null ? DEFAULT_EQUALITY_CHECKER_INSTANCE : equalityChecker;
    }

    public EqualityAction( final String expression ) {
        this();
        setExpression( expression );
    }

    public EqualityAction() {
        // do nothing
    }

    /**
     * Only the enabled flag is set; the expression stays unset and process then compares against
     * an empty string.
     */
    public EqualityAction( final boolean isEnabled ) {
        setEnabled( isEnabled );
    }

    @Override
    public void process( final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {

        String expected = getExpression();
        // A missing expression means the expected value is the empty string, not null.
        if (expected == null) {
            expected = ""; //$NON-NLS-1$
        }

        try {
            // Tags in the expression are replaced from the context's tag store; the result may be
            // any object, not just text.
            Object ex = getTagReplacedValue( context.getTagDataStore(), expected, context, result, sourceNode );
            // When the expectation was handled as an object on an "any" field, its results are
            // already added and no value comparison is made.
            if (processFieldActionObject(ex, result, sourceNode, inputNode)) return;
            // Byte arrays become hex text, other objects their toString, and null stays null.
            expected = ex != null ? ex instanceof byte[] ? GeneralUtils.toHex((byte[])ex) : ex.toString() : null;
        }
        catch (final TagNotFoundException e) {
            // An unknown tag means nothing can be compared, so only a COMPILE result is recorded;
            // InequalityAction relies on this to tell a missing tag from a mismatch.
            if (result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
                result.add(new ActionResultImpl(sourceNode, inputNode, this, ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));
            }
            return;
        }
        final Type type =  (Type) sourceNode.getAttribute( FieldActionObjectAttribute.TYPE );

        // String.valueOf turns a null expected into the text "null", so expectedObject is never
        // null when passed on.
        Object expectedObject = String.valueOf(expected);//Ensure that expected/received values are null-safe when being sent to performEqualityCheck()
        try {
            if (type != null) {
                // A parse failure here only warns; the comparison still runs with the unparsed
                // string form.
                expectedObject = type.valueOf( expected );
            }
        } catch (final ParseException e1) {
            if( result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING )) {
                result.add( new ActionResultImpl( sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, GHMessages.EqualityAction_notValidValue + e1.getMessage() ));
            }
        }
        Object value = inputNode.getAttribute( FieldActionObjectAttribute.VALUE );

        try {
            if (type != null) {
                // The received value is parsed strictly; on failure the warning carries both
                // values and the method returns without calling the checker.
                value = type.valueOfStrict(value);
            }
        } catch (final ParseException e1) {
            if( result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING )) {
                result.add( new ActionResultImpl( sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING, e1.getMessage() + " " + getMessageText( type.toString( expectedObject ), type.toString( value ) ) )); //$NON-NLS-1$
            }
            return;
        }

        // The checker alone decides pass or fail and adds its own results.
        equalityChecker.performEqualityCheck(result, sourceNode, inputNode, this, type, expectedObject, value, context );
    }

    /**
     * Get the string to display to indicate difference in values
     * @param expectedString The expected value
     * @param actualString The actual value
     * @return The message indication difference between actual and expected.
     */
    public static String getMessageText(String expectedString, String actualString) {

        // Returns null when the property is unset or not an integer, and trimming is then skipped.
        final Integer trimLengthInt = Integer.getInteger(TRIM_VALUE_PROPERTY);
        // The expected length is taken before any trimming, while the actual length at 147 is
        // taken after it.
        int esl = expectedString == null? 0 : expectedString.length();

        if (trimLengthInt != null) {
            if (trimLengthInt < 0) {
                Logger.getLogger(EqualityAction.class.getName()).log(Level.WARNING, MessageFormat.format(GHMessages.EqualityAction_NegativeTrimValueWarning, TRIM_VALUE_PROPERTY, trimLengthInt));

            } else {
                // Example: with a trim of 5, an expected value "abcdefgh" becomes "abcde" inside
                // the trimmed-expected message pattern.
                if (expectedString != null && esl > trimLengthInt) {
                    expectedString = MessageFormat.format(GHMessages.EqualityAction_trimmedExpectedValueWithEllipses, expectedString.substring(0, trimLengthInt));
                }
                if (actualString != null && actualString.length() > trimLengthInt) {
                    actualString = MessageFormat.format(GHMessages.EqualityAction_trimmedActualValueWithEllipses, actualString.substring(0, trimLengthInt));
                }
            }
        }

        StringBuilder sb = null;

        int asl = actualString == null? 0 : actualString.length();

        // Example: 200 expected plus 100 actual characters gives 300, which is over 256, so only
        // the region around the first difference is shown.
        if (esl + asl > CONSOLE_STRING_LENGTH_MAXIMUM){
            StringDifferPart firstDifferPart = getFirstDifferPart(expectedString, actualString);
            // The message gives the difference index, up to 10 preceding common characters, then
            // the expected run followed by the struck-through actual run inside brackets.
            sb = new StringBuilder(MessageFormat.format(GHMessages.EqualityAction_LargeString_expected, Integer.valueOf(firstDifferPart.index))); //$NON-NLS-1$
            sb.append(firstDifferPart.commonPartBefore);
            sb.append("["); //$NON-NLS-1$
            sb.append(firstDifferPart.differPartExpected);
            sb.append(firstDifferPart.differPartActual);
            sb.append("]"); //$NON-NLS-1$
        } else {
            sb = new StringBuilder(GHMessages.EqualityAction_expected);
            getMessageText(sb, expectedString);
            // The helper leaves a trailing newline only when the expected value spanned lines, and
            // that decides which "found" connector fits.
            if(sb.charAt(sb.length()-1) == '\n'){
                sb.append(GHMessages.EqualityAction_found1);
            }else{
                sb.append(GHMessages.EqualityAction_found2);
            }
            getMessageText(sb, actualString);
        }

        return sb.toString();
    }

    /**
     * Appends to sb the expected/found message.  Strings with newlines get a special header
     * @param sb
     * @param str
     */
    private static void getMessageText(final StringBuilder sb, final String str){
        // The literal text "null" is shown like a real null, matching the "null" that
        // String.valueOf produces in process and in the default checker.
        if (str != null && !str.equals("null")) { //$NON-NLS-1$
            if (str.contains("\n")) { //$NON-NLS-1$
                // Multi-line values start on a new line after a colon and always end with a
                // newline, so the text that follows begins on its own line.
                sb.append( ":\n").append(str);//$NON-NLS-1$
                if (!str.endsWith("\n")) { //$NON-NLS-1$
                    sb.append("\n");//$NON-NLS-1$
                }
            }else{
                sb.append(GHMessages.EqualityAction_vlaue).append(str).append("\""); //$NON-NLS-1$
            }
        }else{
            sb.append(GHMessages.EqualityAction_null);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.talnoro.fieldactions.FieldAction#cloneAction()
     */
    @Override
    public FieldAction cloneAction() {
        return copyTo( new EqualityAction() );
    }

    /**
     * Handles an expected value that is itself a field action object on an "any" field.
     * @return <code>true</code> if the comparison was handled here.
     */
    private boolean processFieldActionObject(final Object ex, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
        AssocDef ad = null;
        try {
            // If the attribute holds some other type, ad stays null and the method reports the
            // case as not handled.
            ad = (AssocDef) sourceNode.getAttribute( FieldActionObjectAttribute.ASSOC_DEF);
        } catch (final ClassCastException ex2) {
            // ad is null so the statement after this will handle the exception.
        }

        // Applies only when the tag resolved to a field object and the field's association allows
        // any content.
        if (ex instanceof FieldActionObject && ad != null && ad.isAny()) {
            // The resolved object is stored as the source node's value, which changes the node for
            // later readers.
            sourceNode.setAttribute( FieldActionObjectAttribute.VALUE, ex );
            final Type type = (Type) sourceNode.getAttribute( FieldActionObjectAttribute.TYPE );
            final Type recType = (Type) inputNode.getAttribute( FieldActionObjectAttribute.TYPE );

            // we will only allow equality if the types match
            if( recType.getType() == type.getType() ) {
                // Only the type identifiers of the two nodes are compared here; any matching pair
                // passes whatever the node contents.
                if( result.isStatusSupportted( ActionResultCollection.ResultLevel.PASS )) {
                    result.add( new ActionResultImpl( sourceNode, inputNode, this, ActionResultCollection.ResultLevel.PASS, null ));
                }
            } else {
                if( result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING )) {
                    result.add( new ActionResultImpl( sourceNode, inputNode, this, ActionResultCollection.ResultLevel.WARNING,
                            MessageFormat.format(GHMessages.EqualityAction_foundScalarValue , type.toString(ex), recType.toString(inputNode.getAttribute( FieldActionObjectAttribute.VALUE )))));
                }
            }
            // True is returned whether the types matched or not, so process stops after this
            // outcome.
            return true;
        }

        return false;
    }

    /**
     * A simple interface to perform an 'equality' (depending on the implementation),
     * where the concept of equality is decoupled from the other logic within an {@link EqualityAction}.
     */
    public interface EqualityChecker {
        /**
         * Implementations record their verdict by adding to resultSet; nothing is returned.
         */
        void performEqualityCheck( ActionResultCollection resultSet, FieldActionObject sourceNode, FieldActionObject inputNode, FieldAction action, Type type, Object expectedObject, Object receivedObject,
                FieldActionProcessingContext context );
    }

    /**
     * The 'default' implementation of the {@link EqualityChecker} interface.
     */
    public static class DefaultEqualityChecker implements EqualityChecker {

        /**
         * Perform an 'equals' test between the two specified objects using the semantics of the given 'type'.
         * @see EqualityChecker#performEqualityCheck(ActionResultCollection, FieldActionObject, FieldActionObject, FieldAction, Type, Object, Object, FieldActionProcessingContext)
         */
        @Override
        public void performEqualityCheck( final ActionResultCollection resultSet, final FieldActionObject sourceNode, final FieldActionObject inputNode, final FieldAction action,
                final Type type, final Object expectedObject, final Object receivedObject, FieldActionProcessingContext context) {
            // With a null type the values are compared by their string forms.
            if( type != null && type.isOpaque() )
            {
                // Use the alternative equivalent method for opaque types where we have to use the context
                MessageFieldNode expected = (MessageFieldNode) sourceNode;
                // The opaque branch assumes both nodes are message field nodes and casts them
                // directly.
                MessageFieldNode received = (MessageFieldNode) inputNode;

                // Each value is compared and printed through its own node's context, so the type
                // can take each side's node and processing context into account.
                OpaqueTypeContext expectedContext = new MessageFieldNodeOpaqueTypeContext(expected, context);
                OpaqueTypeContext receivedContext = new MessageFieldNodeOpaqueTypeContext(received, context);

                if( !type.equivalent( expectedObject, receivedObject, expectedContext, receivedContext ) )
                {
                    addFailedMessage(resultSet, sourceNode, inputNode, action, type, type.toString( expectedObject, expectedContext ), type.toString( receivedObject, receivedContext));
                    return;
                }
            }
            else if( type == null )
            {
                // With no type, both sides are compared as text, so a null and the string "null"
                // count as equal.
                if( !String.valueOf( expectedObject ).equals( String.valueOf( receivedObject ) ) )
                {
                    addFailedMessage(resultSet, sourceNode, inputNode, action, type, String.valueOf( expectedObject ), String.valueOf( receivedObject ) );
                    return;
                }
            }
            else if( !type.equivalent( expectedObject, receivedObject ) )
            {
                addFailedMessage(resultSet, sourceNode, inputNode, action, type, type.toString( expectedObject ), type.toString( receivedObject ) );
                return;
            }

            // Reached only when no branch found a difference; a PASS is added only if the
            // collection records passes.
            if ( resultSet.isStatusSupportted( ActionResultCollection.ResultLevel.PASS )) {
                resultSet.add( new ActionResultImpl(sourceNode, inputNode, action, ActionResultCollection.ResultLevel.PASS, null ));
            }
        }

        private void addFailedMessage(final ActionResultCollection resultSet, final FieldActionObject sourceNode, final FieldActionObject inputNode, final FieldAction action, final Type type, final String expectedString, final String receivedString){
            if( resultSet.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING )) {
                // A mismatch becomes a WARNING whose text is built by getMessageText, including
                // any trimming and the long-string form.
                resultSet.add(new ActionResultImpl(sourceNode, inputNode, action, ActionResultCollection.ResultLevel.WARNING, getMessageText(expectedString, receivedString)));
            }
        }
    }

    /**
     * Static factory method.
     * @param expression a possible expression (can be <code>null</code>).
     * @return a new action with the given expression, or <code>null</code> if the expression is <code>null</code>.
     */
    public static FieldAction valueOf(final Object expression) {
        // A null expression gives no action at all; any other object is stored by its toString.
        if (expression != null) {
            final EqualityAction action = new EqualityAction();
            action.setExpression(expression.toString());
            return action;

        } else {
            return null;
        }
    }

    /**
     * Fill the StringDifferPart to have full info about the first difference between strings
     * Simple index wont't be enough to decorate
     * @param str1
     * @param str2
     * @return the StringDifferPart based on str1 and str2.
     */
    public static StringDifferPart getFirstDifferPart(final String str1, final String str2) {
        boolean differFound = false;
        final StringDifferPart retVal = new StringDifferPart();
        if (str1 == null || str2 == null){
            // When both strings are null the index stays -1 and every text field is left null.
            retVal.index = -1;
            String str = str1 != null? str1 : str2;
            if (str != null){
                // With one side null, the whole other string, cut to 120 characters, is the
                // difference at index 0; only an actual-side string is struck through.
                retVal.index = 0;
                retVal.commonPartBefore = "";
                if (str.length() > LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM) {
                    str = str.substring(0, LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM);
                }
                if (str1 != null){
                    retVal.differPartExpected = str;
                }else{
                    retVal.differPartActual = decorateWithStrikeThrough(str);
                }
            }
            return retVal;
        }
        // Only the shared length is scanned here; trailing extra characters are handled after the
        // loop.
        int length = Math.min(str1.length(), str2.length());
        for (int i = 0 ; i < length ; i++) {
            if (str1.charAt(i) != str2.charAt(i)){
                differFound = true;
                retVal.index = i;
                final StringBuilder sbExpected = new StringBuilder(""); //$NON-NLS-1$
                final StringBuilder sbActual= new StringBuilder(""); //$NON-NLS-1$
                // The run stops where the strings agree again or after 120 characters; for
                // "abXYcd" and "abPQcd" the index is 2, with expected "XY" and actual "PQ".
                for (int j = i ; j < length && (j - i != LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM) ; j++) {
                    if (str1.charAt(j) == str2.charAt(j)){
                        break;
                    }
                    sbExpected.append(str1.charAt(j));
                    sbActual.append(str2.charAt(j));
                }
                retVal.differPartExpected = sbExpected.toString();
                retVal.differPartActual = sbActual.toString();
                break;
            }
        }
        if (!differFound){
            // A longer actual string yields its tail, up to 120 characters; for "abc" and "abcdef"
            // the index is 3, expected is empty and actual is "def".
            if (str1.length() < str2.length()){
                retVal.index = str1.length();
                retVal.differPartExpected = ""; //$NON-NLS-1$
                final StringBuilder sbActual = new StringBuilder(""); //$NON-NLS-1$
                for (int j = str1.length() ; j < str2.length() && (j - str1.length() != LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM) ; j++) {
                    sbActual.append(str2.charAt(j));
                }
                retVal.differPartActual = sbActual.toString();
            }else if (str1.length() > str2.length()){
                // A longer expected string is the mirror case, with the tail on the expected side.
                retVal.index = str2.length();
                retVal.differPartActual = ""; //$NON-NLS-1$
                final StringBuilder sbExpected = new StringBuilder(""); //$NON-NLS-1$
                for (int j = str2.length() ; j < str1.length() && (j - str2.length() != LARGE_STRING_DIFFERPART_LENGTH_MAXIMUM) ; j++) {
                    sbExpected.append(str1.charAt(j));
                }
                retVal.differPartExpected = sbExpected.toString();
            } else {
                retVal.index = -1; // the strings are the same.
            }
        }
        // Characters left in the 256 budget limit the context prefix: runs of 120 and 120 leave
        // 16, so 10 context characters are taken; runs totalling 250 leave 6, so only 6 are taken.
        int consumedLength = retVal.differPartActual.length() + retVal.differPartExpected.length();
        int leftLength = CONSOLE_STRING_LENGTH_MAXIMUM - consumedLength;
        int reservedLength = Math.min(LARGE_STRING_PREDIFFERPART_LENGTH_MAXIMUM, leftLength);
        // Context comes from the expected string; if the difference starts earlier than the
        // reserved length, everything before it is used, so index 4 gives the first 4 characters.
        if (retVal.index >= reservedLength){
            retVal.commonPartBefore = str1.substring(retVal.index - reservedLength, retVal.index);
        } else {
            retVal.commonPartBefore = str1.substring(0, retVal.index);
        }

        // Strike-through is added after the budget is worked out, so the marker characters are not
        // counted in it.
        retVal.differPartActual = decorateWithStrikeThrough(retVal.differPartActual);
        retVal.differPartExpected = retVal.differPartExpected;

        return retVal;
    }

    /**
     * @param str
     * @return String decorated with STRIKE_THROUGH_MARKER
     */
    public static String decorateWithStrikeThrough(final String str) {
        // A null input returns null before the builder is used.
        StringBuilder retVal = new StringBuilder(""); //$NON-NLS-1$
        if (str == null) {
            return null;
        }
        // Each character is followed by one marker, doubling the length: "ab" becomes "a", marker,
        // "b", marker.
        for (int i =0; i <str.length(); ++i){
            retVal.append(str.charAt(i));
            retVal.append(STRIKE_THROUGH_MARKER);
        }
        return retVal.toString();
    }

    /**
     * PoD class to store large differences between strings
     */
    static class StringDifferPart {
        /**
         * Position of the first difference, or -1 when none is found or both inputs are null.
         */
        public int index;
        /**
         * Up to 10 matching characters of the expected string just before the index.
         */
        public String commonPartBefore;
        /**
         * Expected-side run of the difference, at most 120 characters, never struck through.
         */
        public String differPartExpected;
        /**
         * Actual-side run, struck through once getFirstDifferPart returns.
         */
        public String differPartActual;
    }
}
