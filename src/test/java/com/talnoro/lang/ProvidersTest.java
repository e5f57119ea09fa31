/*
 * Checks three helpers: Providers.once keeps its source's first answer, a GenerateIterable walks
 * from its seed through next until null, and Visitors.asPredicate hands each value to a visitor.
 */
package com.talnoro.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProvidersTest {

    @Test
    void onceAsksItsSourceOnlyOnce() {
        // A one-element array lets the lambda raise the count; the pre-increment makes the first
        // answer "value1".
        int[] calls = { 0 };
        Provider<String> once = Providers.once(() -> "value" + ++calls[0]);
        assertEquals("value1", once.get());
        assertEquals("value1", once.get());
        assertEquals(1, calls[0]);
    }

    @Test
    void generateIterableWalksToNull() {
        Iterable<String> names = new GenerateIterable<Integer, String>(3) {
            @Override
            protected String valueOf(Integer cursor) {
                return "n" + cursor;
            }

            @Override
            protected Integer next(Integer cursor) {
                // From 3, next gives 2, 1, then null, so valueOf is still called for 1 and the
                // walk yields n3, n2, n1.
                return cursor == 1 ? null : cursor - 1;
            }
        };
        List<String> seen = new ArrayList<String>();
        names.forEach(seen::add);
        assertEquals(Arrays.asList("n3", "n2", "n1"), seen);
    }

    @Test
    void visitorsCollectAndAnswerAsPredicates() {
        List<String> seen = new ArrayList<String>();
        // The visitor from Visitors.of adds each value to seen, and the predicate answers false,
        // the value passed as the second argument.
        com.google.common.base.Predicate<String> p = Visitors.asPredicate(Visitors.<String>of(seen), false);
        assertEquals(false, p.apply("a"));
        assertEquals(Arrays.asList("a"), seen);
    }
}
