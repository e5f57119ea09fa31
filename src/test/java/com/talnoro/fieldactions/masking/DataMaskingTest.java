/*
 * Runs the three data masking actions on a string field node through a processing context that
 * carries a value provider. The Values provider hands out a fixed list of strings to actions whose
 * provider key matches its own, throwing end-of-data when the list runs out and a provider error
 * on a key mismatch. mask builds a field with equal value and expression, processes it and returns
 * the new value. Tests also clone each action first, to show its settings survive copying.
 */
package com.talnoro.fieldactions.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.DataMaskFieldActionProceesingContext;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;
import com.talnoro.fieldactions.masking.integrity.DefaultIntegrityProperties;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Masking actions replace a field's value and expression with a fixed value, a value from a data
 * source or a generated one; the masks keep their integrity settings when saved and copied.
 */
class DataMaskingTest {

    /** Hands out the given values in turn for the provider key it serves, then reports the end of the data. */
    private static final class Values implements DataMaskValueProvider {
        private final String key;
        private final Iterator<String> values;
        /**
         * Records each field value the provider is asked about; it is filled before either check,
         * so calls that throw are recorded too.
         */
        final List<String> asked = new ArrayList<>();

        Values(String key, String... values) {
            this.key = key;
            this.values = List.of(values).iterator();
        }

        @Override
        public String get(DataMaskFieldAction<? extends IntegrityProperties> action, String fieldValue) {
            asked.add(fieldValue);
            // The key check comes first, so an action with another key fails even while values
            // remain.
            if (!key.equals(action.getValueProviderKey())) {
                throw new ValueProviderException("unknown source");
            }
            if (!values.hasNext()) {
                throw new EndOfDataException();
            }
            return values.next();
        }

        @Override
        public String get(DataMaskFieldAction<? extends IntegrityProperties> action, Collection<String> valuesToBeMasked) {
            return null;
        }

        @Override
        public void close() {
        }
    }

    private static String mask(FieldAction action, DataMaskValueProvider provider, String value) {
        MessageFieldNode field = MessageFieldNodes.create("card", value, NativeTypes.STRING.getInstance());
        field.setExpression(value, NativeTypes.STRING.getInstance());
        // The context carries the provider; the result collection and received field are null, and
        // the masked value is read back from the field passed as expected.
        action.process(new DataMaskFieldActionProceesingContext(provider), null, field, null);
        String masked = (String) field.getValue();
        // the expression no longer holds the original either
        assertFalse(value.equals(field.getExpression()));
        return masked;
    }

    @Test
    void fixedValueSubstitutionKeepsItsValueWhenCopied() {
        // cloneAction runs before any masking, so the fixed value must be carried into the copy.
        FieldAction fixed = new FixedValueSubstitutionFieldAction("****").cloneAction();
        assertEquals("****", mask(fixed, null, "4111"));
        // Factory type 200 with no further settings masks "4111" to an empty string.
        assertEquals("", mask(DataMaskFieldActionFactory.create(200), null, "4111"));
    }

    @Test
    void dataSourceSubstitutionTakesTheNextRowThenItsEndOfDataValue() {
        // As the getters below read them back: integrity not enforced, group label "cards",
        // end-of-data policy USE_FIXED_VALUE, and the fixed value "NONE".
        DataSourceIntegrityProperties integrity = new DataSourceIntegrityProperties(false, "cards", EndOfData.USE_FIXED_VALUE, "NONE");
        DataSourceSubstitutionFieldAction source = (DataSourceSubstitutionFieldAction)
                new DataSourceSubstitutionFieldAction("customers", 2, integrity).cloneAction();
        assertEquals(2, source.getColumn());
        assertFalse(source.getIntegrityProperties().isEnforceIntegrity());
        assertEquals("cards", source.getIntegrityProperties().getGroupLabel());
        assertEquals(EndOfData.USE_FIXED_VALUE, source.getIntegrityProperties().getEndOfData());

        Values provider = new Values("customers", "5500");
        // The first call matches the key "customers" and takes the single row "5500"; the second
        // finds the list empty, gets EndOfDataException, and the USE_FIXED_VALUE policy
        // substitutes "NONE".
        assertEquals("5500", mask(source, provider, "4111"));
        assertEquals("NONE", mask(source, provider, "4222"));
        // the provider is asked with the field's own value
        assertEquals(List.of("4111", "4222"), provider.asked);
        // an unknown source masks with an empty value
        assertEquals("", mask(new DataSourceSubstitutionFieldAction("other", 0, integrity), provider, "4111"));
    }

    @Test
    void autoValueCreationUsesItsRegexAsKeyAndItsFixedValueAtTheEnd() {
        AutoValueCreationFieldAction auto = (AutoValueCreationFieldAction)
                new AutoValueCreationFieldAction("[0-9]{4}", "0000", new DefaultIntegrityProperties(true, "ids")).cloneAction();
        assertEquals("ids", auto.getIntegrityProperties().getGroupLabel());
        // The regex is this action's provider key, so a provider built with "[0-9]{4}" answers it.
        Values provider = new Values("[0-9]{4}", "1234");
        assertEquals("1234", mask(auto, provider, "4111"));
        // The second call runs out of values and falls back to the action's fixed value "0000".
        assertEquals("0000", mask(auto, provider, "4111"));

        FieldAction created = DataMaskFieldActionFactory.create(202);
        // Created with no settings, the auto value action takes DataMaskConstants.EOD_DEFAULT as
        // its fixed value.
        assertEquals(DataMaskConstants.EOD_DEFAULT, ((AutoValueCreationFieldAction) created).getFixedValue());
        // A plain processing context carries no value provider, and process rejects it with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> auto.process(new DefaultFieldActionProcessingContext(), null,
                MessageFieldNodes.create(), null));
    }

    @Test
    void eachMaskingActionIsDescribedByItsShippedHtml() {
        // The strings are inner type numbers under outer type 0; each description must be HTML and
        // contain the action's name.
        for (String type : List.of("200", "201", "202")) {
            FieldAction action = FieldActionRegistry.newInstance(0, type);
            String description = action.getDescription();
            assertTrue(description.startsWith("<html>") && description.contains(action.getActionName()), description);
        }
    }
}
