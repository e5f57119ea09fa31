/*
 * Shows a schema applied to a message as a read-only Swing tree and can report tree selections to
 * an Eclipse selection provider. The private constructor builds the JTree over a
 * SimpleMessageTreeModel, installs the renderer, the optional selection listener and tooltips, and
 * then lets the customizer adjust it. showPreview maps the schema onto the model's root node,
 * tells the tree its structure changed, and expands it level by level up to a child budget.
 * getSelectedPath and setSelectedPath convert between the selected node and a text path, so a
 * selection can be stored and restored.
 */
package com.talnoro.schema.gui.roots;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3GUI.NodeIconFeatureRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.ColorFeature;
import com.talnoro.schema.gui.RenderFeature;
import com.talnoro.schema.gui.RenderFeatureProperties;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.messageprocessing.SchemaProcessingUtils;
import com.talnoro.schema.roots.SimpleMessageTreeModel;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/*
 * This class implements the JTree view of the schema
 */
public class SchemaRootPreview implements ISchemaRootPreview {

    /**
     * Selection handed to the selection provider; it is empty exactly when getSelection returns
     * null, for example after a node is deselected.
     */
    public static abstract class MessageFieldNodeSelection implements ISelection {
        @Override
        public boolean isEmpty() {
            if (getSelection() == null) {
                return true;
            }
            return false;
        }

        public abstract MessageFieldNode getSelection();
        public abstract Object getSource();

        /**
         * This should be called when you know the model value for this selection has changed
         */
        public abstract void valueForSelectionChanged();

        /**
         * This should be called when you know the model value has changed
         */
        public abstract void valuesChanged();
    }

    /**
     * getExpandedDescendants always returns null here, so a caller asking this tree for the
     * expanded descendants of a path is told there are none; expansion is driven by X_expandAll
     * instead.
     */
    private static JTree X_createJTree(TreeModel treeModel) {
        return new JTree(treeModel) {
            @Override
            public Enumeration<TreePath> getExpandedDescendants(TreePath parent) {
                return null;
            }
        };
    }

    /**
     * With a null provider no listener is added, so selections are not published. Otherwise each
     * selection event publishes a new selection bound to that event's path. getSelection returns
     * the path's last node only when the path was added, so a deselection publishes an empty
     * selection. The two change methods call the model's valueForPathChanged with that path or
     * with null.
     */
    private static void X_createJTreeSelectionListener(final JTree jtree, final ISelectionProvider selectionProvider) {
        if (selectionProvider != null) {
            jtree.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(final TreeSelectionEvent e) {
                    selectionProvider.setSelection((new MessageFieldNodeSelection() {
                        @Override
                        public MessageFieldNode getSelection() {
                            if (e.getPath() != null && e.isAddedPath()) {
                                return (MessageFieldNode) e.getPath().getLastPathComponent();
                            }
                            return null;
                        }
                        @Override
                        public void valueForSelectionChanged() {
                            jtree.getModel().valueForPathChanged(e.getPath(), null);
                        }
                        @Override
                        public void valuesChanged() {
                            jtree.getModel().valueForPathChanged(null, null);
                        }
                        @Override
                        public Object getSource() {
                            return jtree;
                        }
                    }));
                }
            });
        }
    }

    /**
     * With no features the plain renderer is used. Otherwise the features are kept in a set for
     * the gray check and wrapped as properties for icon decoration. Unselected nodes are drawn
     * gray only when GRAY_OPTIONALS was requested and applies to the node, and every
     * MessageFieldNode cell passes through NodeIconFeatureRenderer.
     */
    private static MessageTreeRenderer X_createTreeCellRenderer(RenderFeature... features) {
        if (features == null || features.length <= 0) {
            return new MessageTreeRenderer();
        }

        final Set<RenderFeature> f = new HashSet<>(Arrays.asList(features));
        final List<RenderFeatureProperties> props = RenderFeatureProperties.asWrappedList(features);

        return new MessageTreeRenderer() {
            @Override
            protected String getForegroundColorPreference(JTree tree, boolean isSelected, MessageFieldNode node) {
                if (!isSelected) {
                    if (isEnabled(ColorFeature.GRAY_OPTIONALS) && ColorFeature.GRAY_OPTIONALS.apply(node)) {
                        return "gray";
                    }
                }
                return super.getForegroundColorPreference(tree, isSelected, node);
            }

            @Override
            public JComponent getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
                JComponent component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof MessageFieldNode) {
                    return NodeIconFeatureRenderer.apply(component, (MessageFieldNode) value, props);
                }
                return component;
            }

            private boolean isEnabled(RenderFeature feature) {
                return f.contains(feature);
            }
        };
    }

    private final JTree m_message;
    private final SchemaProvider m_schemaProvider;

    public SchemaRootPreview(SchemaProvider schemaProvider, ISelectionProvider selectionProvider, ISchemaRootPreviewCustomizer customizer, RenderFeature... renderFeatures) {
        this(schemaProvider, selectionProvider, customizer, X_createTreeCellRenderer(renderFeatures));
    }

    /**
     * Passes no selection provider, so tree selections are not published.
     */
    public SchemaRootPreview(SchemaProvider schemaProvider, ISchemaRootPreviewCustomizer customizer, RenderFeature... features) {
        this(schemaProvider, null, customizer, features);
    }

    /**
     * The tree is configured before the customizer runs, so the customizer can override the
     * selection mode, renderer or editability. Registering the tree with ToolTipManager is what
     * lets the renderer's tooltips appear.
     */
    private SchemaRootPreview(SchemaProvider schemaProvider, ISelectionProvider selectionProvider, ISchemaRootPreviewCustomizer customizer, TreeCellRenderer renderer) {
        JTree jtree;
        jtree = X_createJTree(new SimpleMessageTreeModel());
        jtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jtree.setCellRenderer(renderer);
        jtree.setEditable(false);
        jtree.setLargeModel(true);

        X_createJTreeSelectionListener(jtree, selectionProvider);
        ToolTipManager.sharedInstance().registerComponent(jtree);

        if (customizer != null) {
            customizer.customizer(jtree);
        }

        m_schemaProvider = schemaProvider;
        m_message = jtree;
    }

    @Override
    public JTree getComponent() {
        return m_message;
    }

    /**
     * Returns null when nothing is selected or when the selected object is not a MessageFieldNode;
     * otherwise returns the text built by encodePath.
     */
    public String getSelectedPath() {
        final TreePath selectionPath = this.getComponent().getSelectionPath();
        if (selectionPath != null) {
            final Object lastPathComponent = selectionPath.getLastPathComponent();
            if (lastPathComponent instanceof MessageFieldNode) {
                return encodePath((MessageFieldNode) lastPathComponent);
            }
        }
        return null;
    }

    /**
     * Puts the root's name in front of the node's display path; decodePath removes everything
     * before the first '/' to undo this.
     */
    private String encodePath(final MessageFieldNode node) {
        return ((MessageFieldNode) this.getComponent().getModel().getRoot()).getName() + MessageFieldNodePath.getDisplayPath(node);
    }

    /**
     * Drops the text before the first '/', so 'Order/a/b' becomes '/a/b'. A path without '/' and a
     * null path are passed unchanged to the lookup below the root.
     */
    private MessageFieldNode decodePath(final MessageFieldNode root, String path) {
        if (path != null) {
            final int indexOf = path.indexOf("/");
            if (indexOf != -1) {
                path = path.substring(indexOf);
            }
        }
        return MessageFieldNodePath.getFromDisplayPathNotRoot(root, path);
    }

    /**
     * When decoding finds no node, the root is selected rather than the selection being cleared.
     */
    public void setSelectedPath(final String path) {
        MessageFieldNode fromDisplayPath = decodePath((MessageFieldNode) this.getComponent().getModel().getRoot(), path);
        final TreePath treePath;
        if (fromDisplayPath != null) {
            treePath = new TreePath(fromDisplayPath.getPath());
        } else {
            treePath = new TreePath(this.getComponent().getModel().getRoot());
        }
        this.getComponent().setSelectionPath(treePath);
    }

    @Override
    public void showPreview(Schema schema, String rootId, MessageFieldNodeSettings settings) {
        // The cast relies on the model still being the SimpleMessageTreeModel set in the
        // constructor; if a customizer replaced it, this would throw ClassCastException.
        SimpleMessageTreeModel model = (SimpleMessageTreeModel)getComponent().getModel();

        // A missing schema or root id clears the tree through resetRoot and skips mapping.
        if(schema == null || rootId==null) {
            model.resetRoot();
        }
        else {
            MessageFieldNode root = model.getRoot();

            // The schema is applied in place onto the existing root, with erase() and the caller's
            // settings. A failed apply only shows the problems dialog, and the tree is still
            // refreshed and expanded with whatever the apply produced.
            MappingParams params = new MappingParams(m_schemaProvider, schema, rootId).erase().settings(settings);
            if (!MessageSchemaApplicator.apply(root , params)) {
                SchemaProcessingUtils.showProblemsDialog(getComponent(), root, params);
            }

            // The structure event comes before expansion so that the tree knows the new children
            // whose paths are expanded next.
            model.fireTreeStructureChanged();
            X_expandAll(getComponent(), Collections.singleton(PairValue.of(root, new TreePath(root.getPath()))));

        }
    }

    /**
     * Breadth-first expansion: each pass expands every path in work and queues that path's
     * children for the next pass. i starts at 1, grows by one per queued child, and is checked
     * only between passes, so a started level is always finished. For example, a root with 80
     * children is expanded, i reaches 81, and the loop stops before those children are expanded.
     * The loop also stops when a level has no children.
     */
    private void X_expandAll(JTree tree , Collection<PairValue<MessageFieldNode, TreePath>> work) {
        int i = 1;
        while (i < 75) {
            Collection<PairValue<MessageFieldNode, TreePath>> next = new ArrayList<>();
            for (PairValue<MessageFieldNode, TreePath> each : work) {
                final List<MessageFieldNode> childrenRO = each.getFirst() .getChildren();
                tree.expandPath(each.getSecond());
                for (MessageFieldNode child : childrenRO ) {
                    i++; // Counting the child as expanded ;)
                    next.add(PairValue.of(child, each.getSecond().pathByAddingChild(child)));
                }
            }
            if (next.isEmpty()) {
                break;
            }
            work=next;
        }
    }

}
