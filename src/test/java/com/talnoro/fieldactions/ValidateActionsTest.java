/*
 * Runs validate actions and a masking action directly on small in-memory fields rather than
 * message nodes. A minimal FieldActionObject backed by an EnumMap serves as both the expected and
 * the received field. run builds a result list, calls process with an empty expected field and a
 * received field holding the value, and returns the level of the single result. The masking test
 * passes one field as both sides and reads its VALUE back.
 */
package com.talnoro.fieldactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.masking.FixedValueSubstitutionFieldAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Validate actions pass on a good received value and report a warning on a bad one; data masking
 * substitutes its fixed value.
 */
class ValidateActionsTest {

    /** A field holding a string value. */
    private static final class Field implements FieldActionObject {
        /**
         * EnumMap keeps one slot per attribute, so setAttribute overwrites the earlier value
         * instead of adding one.
         */
        private final Map<FieldActionObjectAttribute, Object> attributes = new EnumMap<>(FieldActionObjectAttribute.class);

        Field(Object value) {
            attributes.put(FieldActionObjectAttribute.TYPE, NativeTypes.STRING.getInstance());
            attributes.put(FieldActionObjectAttribute.VALUE, value);
            // IS_NULL is derived from the value here; a later setAttribute on VALUE does not
            // update it.
            attributes.put(FieldActionObjectAttribute.IS_NULL, value == null);
        }

        @Override
        public void setAttribute(FieldActionObjectAttribute id, Object value) {
            attributes.put(id, value);
        }

        @Override
        public Object getAttribute(FieldActionObjectAttribute id) {
            return attributes.get(id);
        }

        @Override
        public FieldActionObject createCloneObject() {
            // Constructing with null sets IS_NULL to true, but putAll then copies every attribute
            // of the source, so the clone ends up with the same attributes.
            Field clone = new Field(null);
            clone.attributes.putAll(attributes);
            return clone;
        }
    }

    private static ResultLevel run(FieldAction action, Object received) {
        // The test asserts exactly one result afterwards, so each action must report once per
        // process call.
        ActionResultList results = new ActionResultList(ResultLevel.PASS, ResultLevel.WARNING, ResultLevel.COMPILE);
        action.process(new DefaultFieldActionProcessingContext(), results, new Field(null), new Field(received));
        assertEquals(1, results.size(), results.toString());
        return results.get(0).getStatus();
    }

    @Test
    void equalityRegexAndNullPassOrWarn() {
        assertEquals(ResultLevel.PASS, run(new EqualityAction("abc"), "abc"));
        assertEquals(ResultLevel.WARNING, run(new EqualityAction("abc"), "abd"));

        RegexAction regex = new RegexAction();
        regex.setExpression("^[0-9]{3}$");
        assertEquals(ResultLevel.PASS, run(regex, "123"));
        assertEquals(ResultLevel.WARNING, run(regex, "12a"));

        assertEquals(ResultLevel.PASS, run(new IsNullEqualityAction(), null));
        assertEquals(ResultLevel.WARNING, run(new IsNullEqualityAction(), "x"));
    }

    @Test
    void equalityOnAFieldWithoutATypeComparesTheText() {
        List<ResultLevel> levels = new ArrayList<>();
        for (String received : new String[] {"abc", "abd"}) {
            Field expected = new Field(null);
            // With TYPE cleared, the equality action compares the received value as text: "abc"
            // passes and "abd" warns.
            expected.setAttribute(FieldActionObjectAttribute.TYPE, null);
            ActionResultList results = new ActionResultList(ResultLevel.PASS, ResultLevel.WARNING, ResultLevel.COMPILE);
            new EqualityAction("abc").process(new DefaultFieldActionProcessingContext(), results, expected, new Field(received));
            levels.add(results.get(0).getStatus());
        }
        assertEquals(List.of(ResultLevel.PASS, ResultLevel.WARNING), levels);
    }

    @Test
    void fixedValueMaskReplacesTheValue() {
        Field field = new Field("4111-1111");
        new FixedValueSubstitutionFieldAction("XXXX").process(new DefaultFieldActionProcessingContext(),
                ActionResultCollection.NONE, field, field);
        assertEquals("XXXX", field.getAttribute(FieldActionObjectAttribute.VALUE));
        // Inner type "0" under outer type 1 resolves to the equality action.
        assertTrue(FieldActionRegistry.newInstance(1, "0") instanceof EqualityAction);
    }
}
