/*
 * Checks a three-state button. A click steps between selected and not selected, and setState
 * changes the state without firing item events. A click leaves the state unchanged while the
 * button is NONE or not editable. The list records the state change of each ItemEvent fired, in
 * order.
 */
package com.talnoro.utils.genericGUI.threestatebutton;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ThreeStateButtonTest {

    @Test
    void clicksSwitchTheGroupAndOnlyClicksFireEvents() {
        ThreeStateButton button = new ThreeStateButton();
        List<Integer> events = new ArrayList<>();
        button.addItemListener(e -> events.add(e.getStateChange()));

        button.setState(ThreeStateButton.PARTIAL);
        assertEquals(0, events.size());

        // doClick with 0 presses without delay; from PARTIAL a click goes to SELECTED.
        button.doClick(0);
        assertEquals(ThreeStateButton.SELECTED, button.getState());
        button.doClick(0);
        assertEquals(ThreeStateButton.NOT_SELECTED, button.getState());
        assertEquals(List.of(ItemEvent.SELECTED, ItemEvent.DESELECTED), events);

        button.setState(ThreeStateButton.NONE);
        button.doClick(0);
        assertEquals(ThreeStateButton.NONE, button.getState());

        button.setState(ThreeStateButton.NOT_SELECTED);
        button.setEditable(false);
        button.doClick(0);
        assertEquals(ThreeStateButton.NOT_SELECTED, button.getState());
        // Only the two clicks that changed the state fired events; the setState calls and the
        // ignored clicks fired none.
        assertEquals(2, events.size());
    }
}
