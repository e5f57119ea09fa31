/*
 * Checks CheckBoxList state: getCheckedItems returns the checked values in row order, and setData
 * with new values clears every check state. The second test replaces four values with two while
 * rows 2 and 3 are selected, presses space, and expects no row to become checked from that old
 * selection.
 */
package com.talnoro.utils.genericGUI.checkboxlist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.jupiter.api.Test;

class CheckBoxListTest {

    @Test
    void checkedItemsFollowTheStatesInRowOrder() {
        CheckBoxList list = new CheckBoxList();
        list.setData(new String[] { "To", "Action", "ReplyTo", "From" });
        // Fresh data starts with nothing checked.
        assertArrayEquals(new Object[] {}, list.getCheckedItems());

        // States map to rows by position, so rows 1 and 3 are checked.
        list.setCheckedValues(new boolean[] { false, true, false, true });
        assertArrayEquals(new Object[] { "Action", "From" }, list.getCheckedItems());

        list.setData(new String[] { "x", "y" });
        assertArrayEquals(new Object[] {}, list.getCheckedItems());
        assertArrayEquals(new Object[] { "x", "y" }, list.getValues());
    }

    @Test
    void spaceAfterFewerNewValuesTogglesNoStaleRow() {
        CheckBoxList list = new CheckBoxList();
        list.setData(new String[] { "To", "Action", "ReplyTo", "From" });
        list.setSelectedIndices(new int[] { 2, 3 });
        list.setData(new String[] { "x", "y" });
        for (KeyListener listener : list.getKeyListeners()) {
            // The event is delivered straight to each key listener instead of going through
            // keyboard focus.
            listener.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
        }
        // Indices 2 and 3 do not exist in the two-row data, so nothing may be checked.
        assertArrayEquals(new Object[] {}, list.getCheckedItems());
    }
}
