/*
 * Runs single-field validate actions on pairs of message field nodes built by field, which sets
 * value, type and null flag together. The first run overload collects the level of each result the
 * action adds, in order, so tests can assert the exact sequence. The second overload puts a
 * received string against an empty expected string field.
 */
package com.talnoro.fieldactions.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.equality.InequalityAction;
import com.talnoro.fieldactions.validate.length.LengthAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.validate.xpath.XPathAction;
import com.talnoro.fieldactions.validate.xsdtype.XSDTypeAction;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Field-level validations run on an expected and a received message field: each passes on a good
 * received value and reports a warning on a bad one.
 */
class FieldValidationsTest {

    private static MessageFieldNode field(Object value, Type type) {
        MessageFieldNode node = MessageFieldNodes.create("f", type);
        node.setValue(value, type);
        // setIsNull keeps the node's null flag in step with the value it was given.
        node.setIsNull(value == null);
        return node;
    }

    /** The levels of the results the action reports for the received value. */
    private static List<ResultLevel> run(FieldAction action, MessageFieldNode expected, MessageFieldNode received) {
        // Because each collected level is listed, an extra result makes the list longer and fails
        // the equality checks.
        ActionResultList results = new ActionResultList(ResultLevel.PASS, ResultLevel.WARNING, ResultLevel.FATAL, ResultLevel.COMPILE);
        action.process(new DefaultFieldActionProcessingContext(), results, expected, received);
        List<ResultLevel> levels = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            levels.add(results.get(i).getStatus());
        }
        return levels;
    }

    private static List<ResultLevel> run(FieldAction action, Object received) {
        Type string = NativeTypes.STRING.getInstance();
        return run(action, field("", string), field(received, string));
    }

    private static final List<ResultLevel> PASS = List.of(ResultLevel.PASS);
    private static final List<ResultLevel> WARNING = List.of(ResultLevel.WARNING);

    @Test
    void inequalityAndNotNull() {
        InequalityAction inequality = new InequalityAction();
        inequality.setExpression("abc");
        assertEquals(PASS, run(inequality, "abd"));
        assertEquals(WARNING, run(inequality, "abc"));
        // a missing tag means nothing was compared: the compile problem is reported, not a pass
        inequality.setExpression("%%missing%%");
        // %%missing%% refers to a tag that the context's store does not define, so the compile
        // result is the sole result.
        assertEquals(List.of(ResultLevel.COMPILE), run(inequality, "abd"));

        assertEquals(PASS, run(new NotNullEqualityAction(), "x"));
        assertEquals(WARNING, run(new NotNullEqualityAction(), null));
    }

    @Test
    void xpathMatchesTheReceivedXml() {
        XPathAction xpath = new XPathAction();
        xpath.setExpression("/order[@id='7']/item");
        assertEquals(PASS, run(xpath, "<order id=\"7\"><item>pen</item></order>"));
        // escaped input is unescaped first
        assertEquals(PASS, run(xpath, "&lt;order id=\"7\"&gt;&lt;item/&gt;&lt;/order&gt;"));
        assertEquals(WARNING, run(xpath, "<order id=\"8\"><item>pen</item></order>"));
        // a message field cannot be queried
        MessageFieldNode message = MessageFieldNodes.create("m", NativeTypes.MESSAGE.getInstance());
        // The same message node serves as both sides; querying a message type gives a compile
        // result rather than a warning.
        assertEquals(List.of(ResultLevel.COMPILE), run(xpath, message, message));
    }

    @Test
    void lengthBoundsAreInclusive() {
        LengthAction length = new LengthAction();
        length.setMinLength(2);
        length.setMaxLength(4);
        assertEquals(PASS, run(length, "ab"));
        // Both bounds pass, so the accepted range is 2 to 4 characters inclusive; 1 and 5
        // characters warn.
        assertEquals(PASS, run(length, "abcd"));
        assertEquals(WARNING, run(length, "a"));
        assertEquals(WARNING, run(length, "abcde"));
        assertEquals(WARNING, run(length, null));
        // doubles are measured by their plain text: 2.50 is "2.5"
        Type dbl = NativeTypes.DOUBLE.getInstance();
        assertEquals(PASS, run(length, field("", dbl), field("2.50", dbl)));
    }

    @Test
    void lengthOfADoubleFieldHoldingNoNumberIsNotApplied() {
        LengthAction length = new LengthAction();
        length.setMinLength(1);
        length.setMaxLength(4);
        Type dbl = NativeTypes.DOUBLE.getInstance();
        // "n/a" cannot be read as a double, so no length is measured and a compile result is the
        // only one reported.
        assertEquals(List.of(ResultLevel.COMPILE), run(length, field("", dbl), field("n/a", dbl)));
    }

    @Test
    void xsdTypeAndTypeCheckTheReceivedValueAgainstTheExpectedType() {
        Type integer = NativeTypes.INT.getInstance();
        Type string = NativeTypes.STRING.getInstance();
        // the XSD type check reports only failures
        assertEquals(List.of(), run(new XSDTypeAction(), field("", integer), field("12", string)));
        // "twelve" does not read as an integer, so the XSD check warns.
        assertEquals(WARNING, run(new XSDTypeAction(), field("", integer), field("twelve", string)));

        // TypeAction compares the received type with the expected one: an int field passes against
        // int, a string field warns.
        assertEquals(PASS, run(new TypeAction(), field("", integer), field(12, integer)));
        assertEquals(WARNING, run(new TypeAction(), field("", integer), field("12", string)));
        MessageFieldNode text = field("", string);
        text.setMetaType("xml.Text");
        MessageFieldNode element = field("", string);
        element.setMetaType("xml.Element");
        // Both fields have the string type, but their meta types xml.Text and xml.Element differ,
        // which puts a warning among the results.
        assertTrue(run(new TypeAction(), text, element).contains(ResultLevel.WARNING));
    }
}
