/*
 * Files menu items into nested submenus by a delimited path, such as a schema root or definition
 * id: after an optional prefix is cut off, each segment but the last names a submenu (made when
 * missing) and the item goes into the innermost one. A limited menu, a null path or an empty
 * delimiter keeps the item in the menu itself. processEnabledStates then enables each submenu only
 * when something inside it is enabled.
 */
package com.talnoro.utils.genericGUI.menu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class MenuUtils {

    private MenuUtils() {
    }

    /**
     * Adds the item to the menu under the submenus its path names.
     *
     * @param menu the menu to add to
     * @param item the item
     * @param path the delimited path of the item, or null
     * @param prefix a leading part of the path that names no submenu, or null
     * @param delimiter the text between segments, or null
     * @param limitedMenu true to add the item to the menu itself, for menus with few items
     */
    public static void addMenuAction(JMenu menu, JMenuItem item, String path, String prefix, String delimiter, boolean limitedMenu) {
        addMenuAction(menu, item, path, prefix, delimiter, null, limitedMenu, false);
    }

    /**
     * Adds the item as the other form does; with expand true, an ExpandingMenuItem and a submenu
     * on the same path are joined: the submenu takes the item's place and holds the item first,
     * labelled with the placeholder when one is given.
     */
    public static void addMenuAction(JMenu menu, JMenuItem item, String path, String prefix, String delimiter, String placeholder, boolean limitedMenu, boolean expand) {
        List<String> segments = limitedMenu ? new ArrayList<String>() : getSegments(path, prefix, delimiter);
        if (segments.isEmpty()) {
            menu.add(item);
            return;
        }
        JMenu target = menu;
        for (int i = 0; i < segments.size() - 1; i++) {
            target = X_getSubMenu(target, segments.get(i), placeholder, expand);
        }
        String leaf = segments.get(segments.size() - 1);
        if (expand && item instanceof ExpandingMenuItem) {
            ((ExpandingMenuItem) item).setSegment(leaf);
            JMenu existing = X_findSubMenu(target, leaf);
            if (existing != null) {
                X_insertOwnEntry(existing, (ExpandingMenuItem) item, placeholder);
                return;
            }
        }
        target.add(item);
    }

    /**
     * The segments of the path after the prefix, without empty ones; empty when the path or
     * delimiter is missing.
     */
    public static List<String> getSegments(String path, String prefix, String delimiter) {
        List<String> segments = new ArrayList<String>();
        if (path == null || delimiter == null || delimiter.isEmpty()) {
            return segments;
        }
        String rest = path;
        if (prefix != null && !prefix.isEmpty() && rest.startsWith(prefix)) {
            rest = rest.substring(prefix.length());
        }
        for (String segment : rest.split(Pattern.quote(delimiter))) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * Enables each submenu, and the menu itself, only when at least one item inside it is
     * enabled.
     *
     * @return whether the menu ended up enabled
     */
    public static boolean processEnabledStates(JMenu menu) {
        boolean enabled = false;
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof JMenu) {
                enabled |= processEnabledStates((JMenu) component);
            } else if (component instanceof JMenuItem) {
                enabled |= component.isEnabled();
            }
        }
        menu.setEnabled(enabled);
        return enabled;
    }

    private static JMenu X_findSubMenu(JMenu menu, String name) {
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof JMenu && name.equals(((JMenu) component).getText())) {
                return (JMenu) component;
            }
        }
        return null;
    }

    private static JMenu X_getSubMenu(JMenu menu, String name, String placeholder, boolean expand) {
        JMenu subMenu = X_findSubMenu(menu, name);
        if (subMenu != null) {
            return subMenu;
        }
        subMenu = new TabbedMenu(name);
        if (expand) {
            Component[] components = menu.getMenuComponents();
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof ExpandingMenuItem && name.equals(((ExpandingMenuItem) components[i]).getSegment())) {
                    menu.remove(i);
                    menu.insert(subMenu, i);
                    X_insertOwnEntry(subMenu, (ExpandingMenuItem) components[i], placeholder);
                    return subMenu;
                }
            }
        }
        menu.add(subMenu);
        return subMenu;
    }

    private static void X_insertOwnEntry(JMenu subMenu, ExpandingMenuItem item, String placeholder) {
        if (placeholder != null && !placeholder.isEmpty()) {
            item.setText(placeholder);
        }
        subMenu.insert(item, 0);
    }
}
