/*
 * A menu whose popup, when it holds more items than fit on the screen, shows as many as fit and
 * scrolls through the rest with the mouse wheel or by moving the selection with the keys.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ScrollableJMenu extends JMenu {

    /**
     * Index of the first item the popup shows. X_scrollTo keeps it between 0 and the item count
     * minus the visible count, and it is reset to 0 each time the popup opens.
     */
    private int m_first;

    public ScrollableJMenu(String text) {
        super(text);
        final JPopupMenu popup = getPopupMenu();
        popup.setLayout(new ScrollingLayout());
        // Wheel rotation is in signed notches, so each notch down moves the window one item down.
        // X_scrollTo clamps the target, so wheeling past either end changes nothing.
        popup.addMouseWheelListener(e -> X_scrollTo(m_first + e.getWheelRotation()));
        // One listener instance is kept so that the same object that is added on opening can be
        // removed on closing.
        final ChangeListener follow = e -> X_showSelected();
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Each opening starts at the top, whatever was scrolled to before.
                m_first = 0;
                MenuSelectionManager.defaultManager().addChangeListener(follow);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                MenuSelectionManager.defaultManager().removeChangeListener(follow);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                MenuSelectionManager.defaultManager().removeChangeListener(follow);
            }
        });
    }

    private void X_scrollTo(int first) {
        JPopupMenu popup = getPopupMenu();
        // For example, with 30 items of which 20 fit, max is 10: a target of -1 becomes 0 and a
        // target of 12 becomes 10. The visible count is measured from the current m_first, so with
        // uneven item heights max can shift between calls.
        int max = Math.max(0, popup.getComponentCount() - X_visibleCount());
        int clamped = Math.max(0, Math.min(first, max));
        if (clamped != m_first) {
            m_first = clamped;
            // Relayout only on a real change; ScrollingLayout reads m_first to decide which items
            // get bounds.
            popup.revalidate();
            popup.repaint();
        }
    }

    /** Scrolls so the item of this popup on the selection path shows. */
    private void X_showSelected() {
        JPopupMenu popup = getPopupMenu();
        for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
            Component c = element.getComponent();
            // Only the path element that is an item of this popup moves the window; elements of
            // parent menus or submenus are skipped.
            if (c.getParent() == popup) {
                int index = popup.getComponentIndex(c);
                int visible = X_visibleCount();
                // For example, with 10 visible from index 0, selecting index 12 scrolls to 3, so
                // items 3 to 12 show with 12 at the bottom.
                if (index < m_first) {
                    X_scrollTo(index);
                } else if (index >= m_first + visible) {
                    X_scrollTo(index - visible + 1);
                }
            }
        }
    }

    /** How many items, from the first shown, fit in the popup's height. */
    private int X_visibleCount() {
        JPopupMenu popup = getPopupMenu();
        Insets insets = popup.getInsets();
        // The room is 90% of the screen height minus the popup's insets.
        int room = X_maxHeight(popup) - insets.top - insets.bottom;
        int count = 0;
        for (int i = m_first; i < popup.getComponentCount(); i++) {
            room -= popup.getComponent(i).getPreferredSize().height;
            if (room < 0) {
                break;
            }
            count++;
        }
        // At least one item always counts as visible, so index - visible + 1 never passes index
        // and a tall item still shows.
        return Math.max(1, count);
    }

    private static int X_maxHeight(Container popup) {
        GraphicsConfiguration gc = popup.getGraphicsConfiguration();
        // The default screen size is used while the popup has no graphics configuration yet.
        Rectangle screen = gc != null ? gc.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        return screen.height * 9 / 10;
    }

    /** Stacks the items from the first shown down to the bottom; the others get no room. */
    private final class ScrollingLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            int width = 0;
            int height = 0;
            for (Component c : parent.getComponents()) {
                Dimension d = c.getPreferredSize();
                width = Math.max(width, d.width);
                height += d.height;
            }
            // The width comes from the widest of all items, not only the shown ones, so it does
            // not change while scrolling. The height is capped at the same 90% that X_visibleCount
            // measures against.
            height = Math.min(height + insets.top + insets.bottom, X_maxHeight(parent));
            return new Dimension(width + insets.left + insets.right, height);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int bottom = parent.getHeight() - insets.bottom;
            int y = insets.top;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                int h = c.getPreferredSize().height;
                // Items before m_first, and those that would cross the bottom inset, get zero
                // bounds at the origin so they take no room and are not painted.
                if (i >= m_first && y + h <= bottom) {
                    c.setBounds(insets.left, y, width, h);
                    y += h;
                } else {
                    c.setBounds(0, 0, 0, 0);
                }
            }
        }
    }
}
