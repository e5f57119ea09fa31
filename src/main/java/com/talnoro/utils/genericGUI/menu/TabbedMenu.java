/*
 * A menu that can split itself into groups when it grows long. recursiveGroup goes through a menu
 * and all its submenus, and wherever one holds more than MAX_ITEMS entries it moves them, in
 * order, into submenus of MAX_ITEMS each, named by the prefixes that tell each group's first and
 * last entries from the neighbouring groups' (for example "Ac - Ad", "Ae - B"); the ends of the
 * first and last groups are told from the other end of their own group.
 */
package com.talnoro.utils.genericGUI.menu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TabbedMenu extends JMenu {

    /** The most entries a menu holds before recursiveGroup splits it. */
    public static final int MAX_ITEMS = 20;

    /** The text is also the component name. */
    public TabbedMenu(String name) {
        super(name);
        setName(name);
    }

    /**
     * Splits the menu and every submenu in it that holds more than MAX_ITEMS entries into groups.
     */
    public static void recursiveGroup(JMenu menu) {
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof JMenu) {
                recursiveGroup((JMenu) component);
            }
        }
        while (menu.getMenuComponentCount() > MAX_ITEMS) {
            X_group(menu);
        }
    }

    private static void X_group(JMenu menu) {
        Component[] components = menu.getMenuComponents();
        List<Component[]> groups = new ArrayList<Component[]>();
        for (int start = 0; start < components.length; start += MAX_ITEMS) {
            int end = Math.min(start + MAX_ITEMS, components.length);
            Component[] group = new Component[end - start];
            System.arraycopy(components, start, group, 0, group.length);
            groups.add(group);
        }
        menu.removeAll();
        for (int g = 0; g < groups.size(); g++) {
            Component[] group = groups.get(g);
            String first = X_text(group[0]);
            String last = X_text(group[group.length - 1]);
            String before = g > 0 ? X_text(groups.get(g - 1)[groups.get(g - 1).length - 1]) : last;
            String after = g < groups.size() - 1 ? X_text(groups.get(g + 1)[0]) : first;
            String name = X_distinguishingPrefix(first, before) + " - " + X_distinguishingPrefix(last, after); //$NON-NLS-1$
            TabbedMenu groupMenu = new TabbedMenu(name);
            for (Component component : group) {
                groupMenu.getPopupMenu().add(component);
            }
            menu.add(groupMenu);
        }
    }

    private static String X_text(Component component) {
        if (component instanceof JMenuItem && ((JMenuItem) component).getText() != null) {
            return ((JMenuItem) component).getText();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * The shortest start of text that differs from the start of other (the whole text when it
     * cannot differ).
     */
    private static String X_distinguishingPrefix(String text, String other) {
        int common = 0;
        while (common < text.length() && common < other.length()
                && Character.toLowerCase(text.charAt(common)) == Character.toLowerCase(other.charAt(common))) {
            common++;
        }
        return text.substring(0, Math.min(text.length(), common + 1));
    }
}
