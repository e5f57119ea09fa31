/*
 * Round-trips component states through ComponentStatePersistence, which joins each
 * SerialisableComponent's string into one saved state and hands each part back on restore. The
 * tests check that separators inside a state, a null state, an empty state and a whole nested
 * saved state all survive. They also check that when the saved state is missing or malformed,
 * every component is still called.
 */
package com.talnoro.utils.genericGUI.statepersistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ComponentStatePersistenceTest {

    /**
     * Keeps the last state handed back and counts the restore calls.
     */
    private static class Part implements SerialisableComponent {
        String state;
        int restores;

        Part(String state) {
            this.state = state;
        }

        @Override
        public void restoreInternalState(String s) {
            state = s;
            restores++;
        }

        @Override
        public String serialiseInternalState() {
            return state;
        }
    }

    @Test
    void statesRoundTripEvenWhenNested() {
        // Colons and commas inside a state must not break the joined form.
        Part widths = new Part("120,80:3");
        Part empty = new Part(null);
        // A complete saved state, with colons of its own, is stored as a single component's state.
        String inner = new ComponentStatePersistence(new SerialisableComponent[] { new Part("4:x"), new Part("") }).getSerialisedState();
        Part nested = new Part(inner);
        String saved = new ComponentStatePersistence(new SerialisableComponent[] { widths, empty, nested }).getSerialisedState();

        Part w = new Part("?");
        Part e = new Part("?");
        Part n = new Part("?");
        new ComponentStatePersistence(new SerialisableComponent[] { w, e, n }).restoreState(saved);
        assertEquals("120,80:3", w.state);
        // A null state comes back as null, not as an empty string.
        assertNull(e.state);
        assertEquals(inner, n.state);
    }

    @Test
    void everyComponentIsCalledWhenThereIsNoState() {
        Part a = new Part("a");
        Part b = new Part("b");
        ComponentStatePersistence persistence = new ComponentStatePersistence(new SerialisableComponent[] { a, b });
        // With no saved state, each component is still called, with null.
        persistence.restoreState(null);
        assertEquals(1, a.restores);
        assertNull(b.state);

        // The expected results fit a length-prefixed reading: "1:x" gives a the one-character
        // state x, while 20 announces more characters than remain, so b gets null.
        persistence.restoreState("1:x20:tooshort");
        assertEquals("x", a.state);
        assertNull(b.state);
        // b has been called once per restore, both times with null.
        assertEquals(2, b.restores);
    }
}
