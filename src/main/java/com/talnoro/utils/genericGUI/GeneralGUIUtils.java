/*
 * Static helpers the Swing screens share: icons loaded from the jar (a blank placeholder where an
 * image is missing), window placement, the standard message and confirm dialogs, tree expansion,
 * column width persistence, split pane positions and button group selection.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.talnoro.utils.GeneralUtils;

public final class GeneralGUIUtils {

    /** Answer of the confirm dialogs for Yes (and OK). */
    public static final int YES_OPTION = JOptionPane.YES_OPTION;
    /** Answer of the confirm dialogs for No. */
    public static final int NO_OPTION = JOptionPane.NO_OPTION;
    /** Answer of the confirm dialogs for Cancel. */
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

    /** Cursor shown while a long task runs. */
    public static final Cursor HOURGLASS_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /** The normal cursor. */
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    /** Size of a placeholder icon when the image name implies none. */
    static final int DEFAULT_ICON_SIZE = 16;

    private static final Pattern SIZE_IN_NAME = Pattern.compile("(16|20|22|24|32|48|64)\\.[A-Za-z]+$"); //$NON-NLS-1$
    private static final Color ERROR_COLOUR = Color.RED;
    private static final Map<String, ImageIcon> s_icons = new HashMap<>();

    private GeneralGUIUtils() {
    }

    // ---------------------------------------------------------------- icons

    /**
     * Returns the icon at the given classpath path, for example
     * "com/talnoro/a3/a3GUI/images/edit.png". Icons are cached; a missing image gives a blank
     * placeholder.
     */
    public static ImageIcon getIcon(String path) {
        return getIcon(null, path);
    }

    /**
     * Returns the icon at the given path inside the given plug-in. Outside a running platform, or
     * when the plug-in is not found, the path is looked up on the classpath.
     */
    public static ImageIcon getIcon(String pluginId, String path) {
        String key = pluginId == null ? path : pluginId + ":" + path; //$NON-NLS-1$
        synchronized (s_icons) {
            ImageIcon icon = s_icons.get(key);
            if (icon == null) {
                URL url = path == null ? null : GeneralUtils.getResourceURL(pluginId, path);
                icon = url != null ? new ImageIcon(url) : null;
                if (icon == null || icon.getIconWidth() <= 0) {
                    icon = createPlaceholderIcon(impliedIconSize(path));
                }
                s_icons.put(key, icon);
            }
            return icon;
        }
    }

    /** A fully transparent square icon of the given size. */
    static ImageIcon createPlaceholderIcon(int size) {
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    /** The size a file name such as "dotnet16.png" implies, otherwise 16. */
    static int impliedIconSize(String path) {
        if (path != null) {
            Matcher m = SIZE_IN_NAME.matcher(path);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return DEFAULT_ICON_SIZE;
    }

    // ---------------------------------------------------------------- windows

    /**
     * Returns the window to use as owner of a dialog opened from the given component: the
     * component itself if it is a window, otherwise the window holding it (null if none).
     */
    public static Window getWindowForParent(Component parent) {
        if (parent == null) {
            return null;
        }
        if (parent instanceof Window) {
            return (Window) parent;
        }
        return SwingUtilities.getWindowAncestor(parent);
    }

    /** Centres the window over the given component, or on the screen when there is none. */
    public static void centreOnParent(Window window, Component parent) {
        if (parent == null || !parent.isShowing()) {
            centreOnScreen(window);
            return;
        }
        window.setLocationRelativeTo(parent);
    }

    /**
     * Centres the window, or the window holding the component, on the screen; a component in no
     * window yet (such as a file chooser before it is shown) is itself placed at the centre.
     */
    public static void centreOnScreen(Component component) {
        Window window = getWindowForParent(component);
        Component target = window != null ? window : component;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = target.getSize();
        target.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }

    /** Sets the window's width to the given proportion of the screen width, keeping its height. */
    public static void setWindowWidth(Window window, ScreenProportion proportion) {
        int width = proportion.of(Toolkit.getDefaultToolkit().getScreenSize().width);
        window.setSize(width, window.getHeight());
    }

    // ---------------------------------------------------------------- message dialogs

    /** Shows an error message titled "Error". */
    public static void showError(String message, Component parent) {
        JOptionPane.showMessageDialog(parent, message, UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }

    /** Shows an error message with the given title. */
    public static void showErrorWithTitle(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Shows the message of the given exception as an error with the given title. */
    public static void showErrorWithTitle(Throwable t, String title, Component parent) {
        showErrorWithTitle(X_messageOf(t), title, parent);
    }

    /** Shows a warning message. */
    public static void showWarning(String message, Component parent) {
        JOptionPane.showMessageDialog(parent, message, UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
    }

    /** Shows a warning message with the given title. */
    public static void showWarningWithTitle(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /** Shows the message of the given exception as a warning with the given title. */
    public static void showWarningWithTitle(Throwable t, String title, Component parent) {
        showWarningWithTitle(X_messageOf(t), title, parent);
    }

    /** Shows an information message with the given title. */
    public static void showInfoWithTitle(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows a plain message with only an OK button. */
    public static void showOkDialog(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
    }

    private static String X_messageOf(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    // ---------------------------------------------------------------- confirm dialogs

    /** Asks OK or Cancel; returns YES_OPTION (OK), CANCEL_OPTION or -1 when closed. */
    public static int showConfirm(String message, String title, Component parent) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /** Asks Yes or No; returns YES_OPTION, NO_OPTION or -1 when closed. */
    public static int showConfirmYesNo(String message, String title, Component parent) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /** Asks Yes or No, as a warning; returns YES_OPTION, NO_OPTION or -1 when closed. */
    public static int showConfirmDialog(String message, String title, Component parent) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /** Asks Yes, No or Cancel; returns YES_OPTION, NO_OPTION, CANCEL_OPTION or -1 when closed. */
    public static int showConfirmWithCancel(String message, String title, Component parent) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Asks Yes or No with No selected at first, so pressing Enter declines; returns YES_OPTION,
     * NO_OPTION or -1 when closed.
     */
    public static int showConfirmSelectNo(String message, String title, Component parent) {
        Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") }; //$NON-NLS-1$ //$NON-NLS-2$
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
    }

    /**
     * Shows the given options as buttons, the first selected at first, and returns the index of
     * the one chosen, or -1 when closed.
     */
    public static int showOptionDialog(String message, String title, int messageType, Object[] options, Component parent) {
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, options, options[0]);
    }

    // ---------------------------------------------------------------- components

    /** Enables or disables the component and everything inside it. */
    public static void setEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                setEnabled(child, enabled);
            }
        }
    }

    /** A border that takes no space. */
    public static Border emptyBorder() {
        return BorderFactory.createEmptyBorder();
    }

    /** Marks the component as holding an error with a red line border. */
    public static void setErrorBorder(JComponent component) {
        component.setBorder(BorderFactory.createLineBorder(ERROR_COLOUR));
    }

    /** Gives the component the look and feel's normal text field border. */
    public static void setNonErrorBorder(JComponent component) {
        component.setBorder(UIManager.getBorder("TextField.border")); //$NON-NLS-1$
    }

    /** Creates a banner with the given title and text. */
    public static BannerPanel createBannerPanel(String title, String text) {
        BannerPanel panel = new BannerPanel();
        panel.setTitle(title);
        panel.setSubtitle(text);
        return panel;
    }

    /** Adds each action to the menu as an item. */
    public static void addActions(JPopupMenu menu, Action[] actions) {
        for (Action action : actions) {
            menu.add(action);
        }
    }

    /** The text in the combo box's editor, or the selected item's text if it is not editable. */
    public static String getEditableComboBoxValue(JComboBox<?> comboBox) {
        Object value = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
        return value == null ? null : value.toString();
    }

    /**
     * The index to select in a list of the given size after the item at index was deleted: the
     * same index, or the new last item when the last was deleted, or -1 when the list is empty.
     */
    public static int getIndexToSelectAfterDelete(int size, int index) {
        return index < size ? index : size - 1;
    }

    // ---------------------------------------------------------------- button groups

    /** The button of the group whose action command is the given one, or null. */
    public static AbstractButton getButton(ButtonGroup group, String actionCommand) {
        Enumeration<AbstractButton> buttons = group.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            if (actionCommand.equals(button.getActionCommand())) {
                return button;
            }
        }
        return null;
    }

    /** Selects the button of the group whose action command is the given one. */
    public static void setButtonSelection(ButtonGroup group, String actionCommand) {
        AbstractButton button = getButton(group, actionCommand);
        if (button != null) {
            button.setSelected(true);
        }
    }

    /**
     * The constant of the given enum named by the selected button's action command, or null when
     * no button is selected.
     */
    public static <E extends Enum<E>> E getButtonSelection(ButtonGroup group, Class<E> type) {
        ButtonModel selection = group.getSelection();
        if (selection == null || selection.getActionCommand() == null) {
            return null;
        }
        return Enum.valueOf(type, selection.getActionCommand());
    }

    // ---------------------------------------------------------------- tables

    /** Sets the table's viewport to show the given number of rows. */
    public static void setVisibleRowCount(JTable table, int rows) {
        Dimension size = table.getPreferredScrollableViewportSize();
        table.setPreferredScrollableViewportSize(new Dimension(size.width, rows * table.getRowHeight()));
    }

    /** The widths of the table's columns in view order, comma separated, e.g. "120,80,200". */
    public static String getColumnWidthsAsString(JTable table) {
        TableColumnModel columns = table.getColumnModel();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(columns.getColumn(i).getWidth());
        }
        return sb.toString();
    }

    /**
     * Applies widths saved by getColumnWidthsAsString. A state that is empty, malformed or for a
     * different number of columns is ignored.
     */
    public static void restoreColumns(JTable table, String state) {
        if (state == null || state.trim().isEmpty()) {
            return;
        }
        String[] widths = state.split(","); //$NON-NLS-1$
        TableColumnModel columns = table.getColumnModel();
        if (widths.length != columns.getColumnCount()) {
            return;
        }
        int[] values = new int[widths.length];
        try {
            for (int i = 0; i < widths.length; i++) {
                values[i] = Integer.parseInt(widths[i].trim());
            }
        } catch (NumberFormatException e) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            columns.getColumn(i).setPreferredWidth(values[i]);
            columns.getColumn(i).setWidth(values[i]);
        }
    }

    // ---------------------------------------------------------------- split panes

    /** Puts the divider at the given proportion (0.0 to 1.0) once the pane has a size. */
    public static void setSplitPaneLocation(final JSplitPane pane, final double proportion) {
        X_whenSized(pane, () -> pane.setDividerLocation(proportion));
    }

    /**
     * Restores a divider: at the saved location (-1 for none saved), or fully collapsed over the
     * right (bottom) side when keepHidden is set.
     */
    public static void setSplitPaneLocation(final JSplitPane pane, boolean keepHidden, int location) {
        if (keepHidden) {
            X_whenSized(pane, () -> pane.setDividerLocation(pane.getMaximumDividerLocation()));
        } else if (location >= 0) {
            pane.setDividerLocation(location);
        }
    }

    /** Whether the divider has been moved all the way over the right (bottom) side. */
    public static boolean forceGetKeepHidden(JSplitPane pane) {
        return X_size(pane) > 0 && pane.getDividerLocation() >= pane.getMaximumDividerLocation();
    }

    private static int X_size(JSplitPane pane) {
        return pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? pane.getWidth() : pane.getHeight();
    }

    /** Runs the task now if the pane has a size, otherwise once it is first given one. */
    private static void X_whenSized(final JSplitPane pane, final Runnable task) {
        if (X_size(pane) > 0) {
            task.run();
            return;
        }
        pane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (X_size(pane) > 0) {
                    pane.removeComponentListener(this);
                    pane.validate();
                    task.run();
                }
            }
        });
    }

    // ---------------------------------------------------------------- trees

    /** Expands the path, making it visible. */
    public static void expandPath(JTree tree, TreePath path) {
        tree.makeVisible(path);
        tree.expandPath(path);
    }

    /**
     * Expands the path and its descendants down to the given number of levels below it; a
     * negative depth expands everything below it, 0 only makes the path visible.
     */
    public static void expandToDepth(JTree tree, TreePath path, int depth) {
        if (path == null) {
            return;
        }
        tree.makeVisible(path);
        X_expand(tree, path, depth);
    }

    /** Expands every node of the tree. */
    public static void expandAllNodes(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root != null) {
            X_expand(tree, new TreePath(root), -1);
        }
    }

    /** Collapses every node below the root; the root stays expanded if it is hidden. */
    public static void collapseAllNodes(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root == null) {
            return;
        }
        TreePath rootPath = new TreePath(root);
        X_collapse(tree, rootPath);
        if (!tree.isRootVisible()) {
            tree.expandPath(rootPath);
        }
    }

    /** Expands every selected node and all of its descendants. */
    public static void expandSelectedNodes(JTree tree) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                X_expand(tree, path, -1);
            }
        }
    }

    /** Collapses every selected node and all of its descendants. */
    public static void collapseSelectedNodes(JTree tree) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                X_collapse(tree, path);
            }
        }
    }

    private static void X_expand(JTree tree, TreePath path, int depth) {
        if (depth == 0) {
            return;
        }
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        if (model.isLeaf(node)) {
            return;
        }
        tree.expandPath(path);
        for (int i = 0; i < model.getChildCount(node); i++) {
            X_expand(tree, path.pathByAddingChild(model.getChild(node, i)), depth - 1);
        }
    }

    private static void X_collapse(JTree tree, TreePath path) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            X_collapse(tree, path.pathByAddingChild(model.getChild(node, i)));
        }
        tree.collapsePath(path);
    }
}
