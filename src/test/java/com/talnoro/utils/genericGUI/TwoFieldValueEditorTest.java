/*
 * Loads pair values into a TwoFieldValueEditor twice. The second load must replace the first, keep
 * row order and empty values, and fire no change event, so the listener does not see loading
 * values as an edit.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.talnoro.utils.PairValue;

class TwoFieldValueEditorTest {

    @Test
    void setValueRoundTripsThroughTheColumnsWithoutReportingAChange() {
        TwoFieldValueEditor editor = new TwoFieldValueEditor(new HashMap<String, String>(), true);
        AtomicInteger changes = new AtomicInteger();
        editor.setChangeListener(e -> changes.incrementAndGet());

        // This first row must not survive the next setValue.
        editor.setValue(Arrays.asList(PairValue.of("old", "X")));
        editor.setValue(Arrays.asList(PairValue.of("hostA", "DB1"), PairValue.of("hostB", ""), PairValue.of("hostC", "DB3")));

        // a second setValue replaces the rows; order and empty values are kept
        assertEquals(Arrays.asList("hostA", "hostB", "hostC"), editor.getColumn1Values());
        assertEquals(Arrays.asList("DB1", "", "DB3"), editor.getColumn2Values());
        // The listener was registered before both loads, so a count of zero shows that neither
        // load triggered it.
        assertEquals(0, changes.get());
    }
}
