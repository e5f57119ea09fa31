/*
 * Checks two list helpers: foldLeft passes each item and the result so far as a pair, starting
 * from the seed, and filter keeps the accepted items in order.
 */
package com.talnoro.functionN;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ListsTest {

    @Test
    void foldLeftPassesItemThenResultSoFar() {
        String folded = Lists.<String, String>foldLeft(Arrays.asList("a", "b", "c"), null,
                pair -> pair.getSecond() == null ? pair.getFirst() : pair.getSecond() + pair.getFirst());
        assertEquals("abc", folded);
        assertEquals("start", Lists.<String, String>foldLeft(Collections.<String>emptyList(), "start", pair -> "x"));
    }

    @Test
    void filterKeepsItemsAnsweredTrue() {
        assertEquals(Arrays.asList("signBody2", "x"), Lists.filter(Arrays.asList("signBody", "signBody2", "x"), s -> !"signBody".equals(s)));
    }
}
