/*
 * Checks how MenuUtils builds nested menus from a path string. The prefix is removed, the rest is
 * split on the separator into submenus, and the item is filed in the innermost one, unless the
 * last boolean is true, which puts it straight into the menu. The tests also check that an
 * expanding item and the submenu for its own path are merged, that submenus are enabled according
 * to their items, and that TabbedMenu.recursiveGroup splits long menus into named groups.
 */
package com.talnoro.utils.genericGUI.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class MenuUtilsTest {

    /**
     * Builds an action with a no-op handler; only its name and enabled state matter here.
     */
    private static AbstractAction action(String name) {
        return new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    @Test
    void itemsAreFiledUnderTheirPathAfterThePrefix() {
        TabbedMenu menu = new TabbedMenu("Root");
        JMenuItem create = new JMenuItem("create");
        JMenuItem delete = new JMenuItem("delete");
        // ns:orders.v1.Create loses the ns: prefix and splits on the dot into orders and v1; the
        // item is filed there and keeps its own text.
        MenuUtils.addMenuAction(menu, create, "ns:orders.v1.Create", "ns:", ".", false);
        MenuUtils.addMenuAction(menu, delete, "ns:orders.v1.Delete", "ns:", ".", false);
        // With the last flag true, the path is ignored and the item goes straight into the root
        // menu.
        MenuUtils.addMenuAction(menu, new JMenuItem("flat"), "ns:orders.v1.Flat", "ns:", ".", true);

        // The orders submenu is created once and shared, so the menu holds two entries in all.
        assertEquals(2, menu.getItemCount());
        JMenu orders = (JMenu) menu.getItem(0);
        assertEquals("orders", orders.getText());
        JMenu v1 = (JMenu) orders.getItem(0);
        assertEquals("v1", v1.getText());
        assertSame(create, v1.getItem(0));
        assertSame(delete, v1.getItem(1));
        assertEquals("flat", menu.getItem(1).getText());
    }

    @Test
    void anExpandingItemAndItsSubmenuAreJoined() {
        TabbedMenu menu = new TabbedMenu("Root");
        ExpandingMenuItem parent = new ExpandingMenuItem(action("Order"));
        ExpandingMenuItem child = new ExpandingMenuItem(action("Order line"));
        // Both items use / as the separator; "(this)" is the label the parent item takes once it
        // sits inside the submenu for its own path.
        MenuUtils.addMenuAction(menu, parent, "Order", null, "/", "(this)", false, true);
        MenuUtils.addMenuAction(menu, child, "Order/Line", null, "/", "(this)", false, true);

        // Order and Order/Line end up in one Order submenu, which holds the parent first and then
        // the child.
        assertEquals(1, menu.getItemCount());
        JMenu order = (JMenu) menu.getItem(0);
        assertEquals("Order", order.getText());
        assertSame(parent, order.getItem(0));
        assertEquals("(this)", parent.getText());
        assertSame(child, order.getItem(1));
    }

    @Test
    void submenusAreEnabledOnlyWithAnEnabledItem() {
        TabbedMenu menu = new TabbedMenu("Add");
        AbstractAction on = action("on");
        AbstractAction off = action("off");
        off.setEnabled(false);
        MenuUtils.addMenuAction(menu, new JMenuItem(on), "a/on", null, "/", false);
        MenuUtils.addMenuAction(menu, new JMenuItem(off), "b/off", null, "/", false);

        // The result is true while any item is enabled, and submenu a holds the enabled item.
        assertTrue(MenuUtils.processEnabledStates(menu));
        assertTrue(menu.getItem(0).isEnabled());
        // Submenu b holds only a disabled item, so it is disabled.
        assertFalse(menu.getItem(1).isEnabled());

        on.setEnabled(false);
        // With no enabled item left, the whole menu reports false and is disabled.
        assertFalse(MenuUtils.processEnabledStates(menu));
        assertFalse(menu.isEnabled());
    }

    @Test
    void longMenusAreSplitIntoNamedGroups() {
        TabbedMenu menu = new TabbedMenu("Types");
        // Adds 45 items with two-digit names, Type00 to Type44.
        for (int i = 0; i < 45; i++) {
            menu.add(new JMenuItem(String.format("Type%02d", i)));
        }
        TabbedMenu.recursiveGroup(menu);

        // The checks imply a MAX_ITEMS of 20: groups of 20, 20 and 5, since the last group's fifth
        // item is Type44.
        assertEquals(3, menu.getItemCount());
        // The expected labels cut the first and last names down to the shortest prefix that sets
        // them apart from the neighbouring groups; for example, Type00 to Type19 becomes "Type0 -
        // Type1".
        assertEquals("Type0 - Type1", menu.getItem(0).getText());
        assertEquals("Type2 - Type3", menu.getItem(1).getText());
        assertEquals("Type4 - Type44", menu.getItem(2).getText());
        JMenu first = (JMenu) menu.getItem(0);
        assertEquals(TabbedMenu.MAX_ITEMS, first.getItemCount());
        assertEquals("Type00", first.getItem(0).getText());
        assertEquals("Type44", ((JMenu) menu.getItem(2)).getItem(4).getText());
    }
}
