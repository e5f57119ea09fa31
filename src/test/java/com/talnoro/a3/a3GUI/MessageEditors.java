/*
 * Builds a message editor panel over a small fixed order message, and gives tests the helpers they
 * need to drive it. The helpers run work on the event thread and rethrow what it throws, read row
 * names and shown values, select nodes, answer the next dialog, and find components by type.
 * openPanel loads the plugin registry on the calling thread first. It then builds the panel on the
 * event thread, installs the model and expands every row, so row indexes line up with nodes.
 * select runs a second, empty event-thread call so that events the first call queued have run
 * before it returns.
 */
package com.talnoro.a3.a3GUI;

import com.google.common.base.Predicates;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValue;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.user.ConfigurationStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: a message editor panel built as a host builds one, on a small message, with the
 * registries read from the real plugin.xml. Swing work runs on the event thread.
 */
public final class MessageEditors {

    /**
     * Only static helpers; there are no instances.
     */
    private MessageEditors() {
    }

    /** Message root holding order(id=7, item=pen). */
    public static MessageFieldNode orderMessage() {
        // The root is unnamed, so rowNames reports it as "". After expandAll the rows are 0 root,
        // 1 order, 2 id and 3 item.
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
        order.addChild(field("id", "7"));
        order.addChild(field("item", "pen"));
        root.addChild(order);
        return root;
    }

    private static MessageFieldNode field(String name, String value) {
        MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.STRING.getInstance());
        // Each leaf gets its value as a string expression, so shownValue for id reads "7" and for
        // item reads "pen".
        node.setExpression(value, NativeTypes.STRING.getInstance());
        return node;
    }

    /** A default panel with the standard toolbar, showing a fresh order message. */
    public static DefaultMessageEditorPanel openPanel() throws Exception {
        // Runs on the calling thread, before any Swing work, so the registries are in place when
        // the panel is built.
        PluginXmlRegistry.load();
        return onEdt(() -> {
            ObservableMap info = new ObservableMap();
            DefaultTagDataStore store = new DefaultTagDataStore();
            // The same ObservableMap goes to the field editor provider and to the panel. The same
            // tag data store goes to the panel and to the MessageModel below. The toolbar factory
            // gets an in-memory configuration and a predicate that accepts everything.
            DefaultMessageEditorPanel panel = new DefaultMessageEditorPanel(new DefaultFieldEditorProvider(info),
                    PostEditProvider.NONE, info, store, SchemaPopupMenuProvider.NONE, null,
                    MessageFieldNodeSettings.NONE, () -> 3, node -> false, null,
                    new StandardToolbarFactory(new MapConfiguration(), Predicates.alwaysTrue()));
            panel.setMessageModel(new MessageModel(orderMessage(), store));
            // Expanding everything makes every node a row, which the tests' row indexes depend on.
            panel.getTree().expandAll(true);
            return panel;
        });
    }

    /** Node names of the tree's rows, top to bottom, "" for the unnamed root. */
    public static List<String> rowNames(MessageTree tree) {
        List<String> names = new ArrayList<>();
        // Counts only the rows the tree shows, so children of a collapsed node are left out.
        for (int row = 0; row < tree.getRowCount(); row++) {
            names.add(tree.getNodeAtRow(row).getName());
        }
        return names;
    }

    /** The text the value column shows for the node. */
    public static String shownValue(MessageTree tree, MessageFieldNode node) {
        // Reads the primary field action column from the model. A MessageTreeValue is unwrapped to
        // its text; anything else goes through String.valueOf, so a null value comes back as
        // "null".
        Object value = MessageModel.getValueAt(node, com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns.COLUMN_PRIMARY_FIELD_ACTION);
        return value instanceof MessageTreeValue ? ((MessageTreeValue) value).getValue() : String.valueOf(value);
    }

    /** Selects the node's row, as a click would, and lets deferred selection settle. */
    public static void select(MessageTree tree, MessageFieldNode node) throws Exception {
        onEdt(() -> {
            tree.selectNode(node);
            return null;
        });
        // The empty call is queued behind any events the selection posted, so it returns only
        // after they have run.
        onEdt(() -> null);
    }

    /**
     * Blocks until the work has run on the event thread, so it must not be called from that
     * thread: invokeAndWait throws an Error there. Any Exception from the work, checked or not, is
     * kept and rethrown as is on the caller's thread instead of arriving wrapped in
     * InvocationTargetException. An Error, such as a failed assertion, is not caught here.
     */
    public static <T> T onEdt(Callable<T> work) throws Exception {
        // The references carry the result and the failure out of the lambda to the calling thread.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Waits on the event thread for the next modal dialog to show and hands it to the answer. */
    public static void answerNextDialog(Consumer<JDialog> answer) {
        // Snapshot of the windows open at call time, so a dialog already showing is never taken
        // for the next one.
        List<Window> before = new ArrayList<>();
        Collections.addAll(before, Window.getWindows());
        // A Swing Timer fires on the event thread every 50 ms. The method returns at once, so it
        // has to be armed before the action that opens the dialog runs.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && !before.contains(window)) {
                    // The timer is stopped before answering, so the answer runs once even if the
                    // dialog stays open across later ticks.
                    timer.stop();
                    answer.accept((JDialog) window);
                    return;
                }
            }
        });
        timer.start();
    }

    /**
     * Walks depth first in component order and adds a match before its own descendants. The root
     * itself is never tested against the type.
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** User configuration kept in memory. */
    static final class MapConfiguration implements ConfigurationStore {
        /**
         * Values live only in this map, so each panel's toolbar starts with no saved settings.
         */
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String getConfigurationValue(String key, String defaultValue) {
            // An unset key yields the caller's default.
            return values.getOrDefault(key, defaultValue);
        }

        @Override
        public void setConfigurationValue(String key, String value) {
            values.put(key, value);
        }
    }
}
