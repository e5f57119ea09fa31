/*
 * A tree-table editor for a hierarchical message. Each row is a MessageFieldNode from a
 * MessageModel, and each cell's renderer and editor is chosen by the MessageModelColumns value
 * that its view column maps to. Structural edits (insert, delete, move, add schema child) go
 * through the MessageModel and then re-run field-expander updates, schema mapping and schema
 * validation on the affected nodes. Before a popup menu is shown, setActionState records which
 * NodeActionTypes the current selection allows, and a lazily created SchemaActionHandler builds
 * the menu; node actions are dispatched through MessageTreeNodeActionFactory. Column widths are
 * saved and restored through a ComponentStatePersistence, optionally mirrored under a
 * ComponentSerialiser key, and model edit events are forwarded to the PostEditProcessor.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.BasicStoreActionEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.CollapseFieldAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeFilterEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValue;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValueEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaChildAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.StoreActionEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.StubInRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.a3utils.attachments.gui.AttachmentAction;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.gui.CellEditorFactory;
import com.talnoro.fieldactions.gui.FieldActionGroupEnabledEditor;
import com.talnoro.fieldactions.gui.FieldActionGroupEnabledRenderer;
import com.talnoro.fieldactions.gui.FieldActionGroupEnabledValue;
import com.talnoro.fieldactions.gui.NodeReferenceComponent;
import com.talnoro.lang.Providers;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.tags.context.TagEditingContextTagDataStore;
import com.talnoro.tags.context.WrapperTagEditingContext;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.ColumnHeaderToolTips;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.TreePathSnapShot;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModelAdapter;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class MessageTree extends JTreeTable implements NodeActionListener, NodeReferenceComponent, MessageTreeBackgroundMediator, SerialisableComponent {
	/**
	 * Maps a tree path to the node at its end; the cast requires every path in this tree to end in
	 * a MessageFieldNode.
	 */
	public static final Function<TreePath, MessageFieldNode> PATH_TO_MFN_FN = new Function<TreePath, MessageFieldNode>() {
		@Override
		public MessageFieldNode apply(TreePath from) {
			return (MessageFieldNode) from.getLastPathComponent();
		}
	};


	/**
	 * Adapter that persists column widths: restore applies a saved string to this table's columns,
	 * and serialise reads the current widths back. It is the only component wrapped by the
	 * ComponentStatePersistence.
	 */
	private final SerialisableComponent columnWidthsStatePersistence = new SerialisableComponent() {
		@Override
		public final void restoreInternalState(String state) {
			GeneralGUIUtils.restoreColumns(MessageTree.this, state);
		}

		@Override
		public final String serialiseInternalState() {
			 return GeneralGUIUtils.getColumnWidthsAsString(MessageTree.this);
		}
	};

	/**
	 * Created lazily in getComponentStatePersistence, so it is built on first save, restore or
	 * model swap rather than during construction.
	 */
	private ComponentStatePersistence componentStatePersistence;

	/**
	 * Built in the constructor around a provider of this tree; actionPerformed asks it for the
	 * listener that handles each NodeActionEvent.
	 */
	private final MessageTreeNodeActionFactory m_actionFactory;


	/**
	 * When set, the serialised state is read from and written to the shared
	 * ComponentSerialiser under this property key.
	 */
	private String m_redirectState;

	/**
	 * Null until getActionHandler first calls createActionHandler, which the subclasses override;
	 * setActionHandler can replace it at any time.
	 */
	private SchemaActionHandler m_actionHandler;

	/**
	 * Context map shared with schema validation and the transfer handler; a change to its
	 * "formatter" key reloads the whole model (see the constructor).
	 */
	private final ObservableMap m_contextInfo;
	/**
	 * Category the field editor opens on when Space is pressed in the message column; null until
	 * setDefaultVisibleCategory is called.
	 */
	private FieldActionCategory m_defaultVisibleCategory = null;

	/**
	 * Registered as a listener on the current model; it forwards edits to m_postEditProcessor.
	 * setMessageModel moves it from the old model to the new one.
	 */
	private final PostProcessor m_editPostProcessor = new PostProcessor();

	private final FieldEditorProvider m_fieldEditorProvider;

    private MessageTreeFilterEditor m_filterEditor;

    private MessageTreeValidateRenderer m_filterRenderer;

    private ColumnHeaderToolTips m_headerToolTips;
	/**
	 * When false, isCellEditable refuses every column except the message column, and openMenu
	 * leaves out the attachment options.
	 */
	private boolean m_isEdit = true;
	private final MessageExpansionLevel m_messageExpansionLevel;

	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private MessageTypeModel m_messageTypeModel;
	/**
	 * Default editor for the TreeTableModel column; setAllowTreeValueEditing switches it between
	 * editing names and only rendering them.
	 */
	private NodeNameCellEditor m_nodeNameCellEditor;
	/**
	 * May be null, in which case getBackgroundColor treats every node as going to be processed.
	 */
	private final MessageFieldNodeStateMediator m_nodeStateMediator;

	/**
	 * Assigned only at the end of the constructor, after buildTree and buildActions, so
	 * getOpenNodeEditorActionHandler returns null before that point.
	 */
	private OpenNodeEditorManager m_openEditorManager;
	private final PostEditProcessor m_postEditProcessor;
	private final QuickTagAction m_quickTagProvider;

	private final SchemaPopupMenuProvider m_schemaPopupMenuProvider;
    private final TagDataStore m_store;
    private StoreActionEditor m_storeActionEditor;

    /**
     * Uses the table's own background, unlike the default Boolean renderer, which colours cells
     * through getBackground(isSelected, row, column).
     */
    private BooleanRenderer m_storeEnabledRenderer;

    private FieldActionGroupEnabledRenderer m_storeFAGRenderer;

    /**
     * Created lazily by getStubInRenderer.
     */
    private StubInRenderer m_stubInRenderer;

    private final ITagContext m_tagContext;

    /**
     * Editor for the primary field action column, used when CellEditorFactory supplies no editor
     * for the node's primary action.
     */
    private TableCellEditor m_valueEditor;

    private MessageTreeValidateRenderer m_valueRenderer;
	/**
	 * View columns in display order. While it is null, createDefaultColumnsFromModel leaves the
	 * current columns alone; it is kept so that setMessageModel can rebuild the same columns for a
	 * new model.
	 */
	private MessageModelColumns[] m_visibleColumns;

	/**
	 * Stores every collaborator before buildTree runs, because the transfer handler and the cell
	 * editors built there read them. tagContext may be null, as it is for NonEditing and
	 * AddChildMenu.
	 */
	public MessageTree(MessageModel model, FieldEditorProvider fieldEditorProvider, PostEditProcessor postEditProcessor, ObservableMap context, TagDataStore tds, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider, MessageFieldNodeStateMediator nodeStateMediator, MessageFieldNodeSettings messageFieldNodeSettings, MessageExpansionLevel messageExpansionLevel, ITagContext tagContext) {
		super(model);

		m_postEditProcessor = postEditProcessor;
		m_fieldEditorProvider = fieldEditorProvider;
		m_store=tds;
		m_schemaPopupMenuProvider = schemaPopupMenuProvider;
		m_quickTagProvider = quickTagProvider;
		m_nodeStateMediator = nodeStateMediator;
	    m_messageFieldNodeSettings = messageFieldNodeSettings;
	    m_messageExpansionLevel = messageExpansionLevel;
	    m_contextInfo = context;
		m_contextInfo.addListener(new MapChangeListener() {

			@Override
			public final void onChanged(Change change) {
				if (change.getKey().equals("formatter")) {
					MessageFieldNode root = getMessageModel().getRoot();
					// A model with no root is not reloaded when the formatter changes.
					if (root != null) {
						getMessageModel().reload();
					}
				}
			}
		});

		m_tagContext = tagContext;
		// The factory reaches this tree through a provider instead of holding it as a constructor
		// argument.
		m_actionFactory = new MessageTreeNodeActionFactory(Providers.of(this));

		setName("MessageTree");
		buildTree();
		buildActions();

		// Added after buildTree so that edits to the initial model reach the post-edit processor.
		getMessageModel().addMessageModelListener(m_editPostProcessor);
		m_openEditorManager = new OpenNodeEditorManager(this);
	}

	/**
	 * Unpacks the properties in the same order as the main constructor's parameters.
	 */
	protected MessageTree(MessageTreeProperties builder) {
		this(builder.getMessageModel(), builder.getFieldEditorProvider(),
				builder.getPostEditProcessor(), builder.getContext(),
				builder.getTagStore(), builder.getSchemaPopupMenuProvider(),
				builder.getQuickTagProvider(), builder.getNodeStateMediator(),
				builder.getMessageFieldNodeSettings(),
				builder.getMessageExpansionLevel(), builder.getTagContext());
	}

	/**
	 * Called when a popup operation has something to be processed.
	 */
	@Override
	public void actionPerformed(NodeActionEvent e) {
		// The factory returns null for events it has no handler for, and those events are dropped.
		NodeActionListener actionListener = m_actionFactory.getNodeActionListener(e);
		if(actionListener != null){
			actionListener.actionPerformed(e);
		}
	}

	private void addAttachmentOptions(Component invoker, MessageFieldNode node, JPopupMenu menu) {
		// Builds one attachment action for the node. m_messageTypeModel stays null until
		// setMessageTypeModel has been called.
		Action action = new AttachmentAction(invoker, getPostEditProcessor(), m_store, AttachmentUtils.createContainer(this), node, m_messageTypeModel);
		GeneralGUIUtils.addActions(menu, new Action[] {action});
	}

	public final void addOutputObject(Object child, Object parent, int pos) {
		// Always passes checkNodeGroup as true, so the requested position may be moved to keep
		// schema groups ordered.
		insertNodeInto((MessageFieldNode) child, (MessageFieldNode) parent, pos, true);
	}

	/**
	 * Creates a child from the association definition and validates the node against the schema
	 * whether or not a child was produced. When a child exists, the node's subtree is reloaded and
	 * expansion is preserved: the path snapshot is taken before the reload and reapplied after it,
	 * and the node itself is then expanded to show the new child. Returns null for a null node or
	 * when no child was created.
	 */
	public final MessageFieldNode addSchemaChild(MessageFieldNode node, AssocDef ad) {
		if (node != null) {
			String schemaName = node.getSchemaName();
			ObservableMap contextInfo = getContextInfo();
			MessageFieldNodeSettings settings = getMessageFieldNodeSettings();

			MessageFieldNode childNode = SchemaChildAction.processAddSchemaChild(schemaName, ad, contextInfo, settings, node);
			MessageSchemaValidator.validate(node, StaticSchemaProvider.getSchemaProvider(), contextInfo);

			if(childNode != null) {
				TreePathSnapShot snapShot = new TreePathSnapShot(getTree());
				getMessageModel().reload(node);

				snapShot.expandPaths(getTree());
				getTree().expandPath(new TreePath(node.getPath()));

				return childNode;
			}
		}

		return null;
	}

    /**
     * Called once from the constructor, after buildTree, to register keyboard action maps and the
     * mouse listener.
     */
    protected void buildActions() {
    	new MessageTreeKeyBoardActionFactory(this).buildActionMaps();
        addMouseListener(new MessageTreeMouseListener());
    }

	private void buildTree() {
		setCellSelectionEnabled(true);
		installTransferHandler();
		getTree().setCellRenderer(new MessageTreeRenderer());
		// The click count never equals 0, so mouse clicks never expand or collapse a row through
		// toggling.
		getTree().setToggleClickCount(0);

		m_nodeNameCellEditor = new NodeNameCellEditor();
		setDefaultEditor(TreeTableModel.class, m_nodeNameCellEditor);

		FieldActionGroupEnabledEditor fieldActionGroupEnabledEditor = new FieldActionGroupEnabledEditor();
		setDefaultRenderer(FieldActionGroupEnabledValue.class, new MessageTreeFieldActionGroupRenderer());
		setDefaultEditor(FieldActionGroupEnabledValue.class, fieldActionGroupEnabledEditor);

		// With a tag context, the value editor writes through a store wrapped in an editing
		// context. Without one, it uses the plain store. The renderers and the filter and store
		// editors always use the plain store.
		ITagEditingContext tagEditingContext = null;
		TagDataStore tds = null;
		if (m_tagContext != null) {
			tagEditingContext = new WrapperTagEditingContext(m_tagContext);

			tds = new TagEditingContextTagDataStore(getTagDataStore(), tagEditingContext);
		} else {
			tds = getTagDataStore();
		}
		m_valueEditor = new MessageTreeValueEditor(this, tds, tagEditingContext);
		m_valueRenderer = new MessageTreeValidateRenderer(this, getTagDataStore());
		// The same validating renderer as the value column, but it always renders the FILTER
		// category.
		m_filterRenderer = new MessageTreeValidateRenderer(this, getTagDataStore()) {
            @Override
			protected final FieldActionCategory getRenderedFieldActionCategoryType(MessageTreeValue messageTreeValue) {
                return FieldActionCategory.FILTER;
            }
        };
		m_filterEditor = new MessageTreeFilterEditor(this, getTagDataStore());
		m_storeActionEditor = new StoreActionEditor(getTagDataStore());
		m_storeFAGRenderer = new FieldActionGroupEnabledRenderer();

		m_storeEnabledRenderer = new BooleanRenderer(true);

		// Boolean cells without a column-specific renderer colour themselves through
		// getBackground(isSelected, row, column).
		setDefaultRenderer(Boolean.class, new BooleanRenderer(false));

		// Both the table and its inner tree are registered so that tooltips also appear over the
		// tree cells.
		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().registerComponent(getTree());
		m_headerToolTips = new ColumnHeaderToolTips();
		getTableHeader().addMouseMotionListener(m_headerToolTips);
	}

	/**
	 * Cancels any in-table cell edit and then disposes every open node editor; processKeyBinding
	 * calls it for Alt+C.
	 */
	final void cancelTreeEditing() {
		CellEditor cellEditor = this.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}

		getOpenNodeEditorActionHandler().disposeAll();
	}

	/**
	 * Returns false when nothing is selected, or when any selected row is a message node without
	 * field-expander properties or has an open node editor.
	 */
	protected final boolean canClear() {
		if (!isRowSelected())
			return false;

		int[] selected = getSelectedRows();
		for (int element : selected) {
			MessageFieldNode node = getNodeAtRow(element);

			if ((node.isMessage() && node.getFieldExpanderProperties() == null) || getOpenNodeEditorActionHandler().isOpen(node))
				return false;
		}

		return true;
	}

	private boolean canCopy() {
		return isRowSelected();
	}

	private boolean canCut() {
		return canDelete();
	}

	/**
	 * Row 0 is treated as the root and is never deletable. Deletion is also refused when any
	 * selected node has an open editor or is the first child of a field-expanded parent. For
	 * example, rows {2,3} where row 3 is child 0 of an expanded parent give false.
	 */
	protected final boolean canDelete() {
		if (!isRootSelected() && isRowSelected()) {
			int[] selected = getSelectedRows();
			for (int element : selected) {
				MessageFieldNode node = getNodeAtRow(element);
				if (getOpenNodeEditorActionHandler().isOpen(node) || (FieldExpanderUtils.isParentExpanded(node) && node.getParent().getChild(0) == node))
					return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Dragging is refused if any selected node has an open node editor.
	 */
	public final boolean canDrag() {
		if (!isRowSelected())
			return false;

		int[] selected = getSelectedRows();
		for (int element : selected) {
			MessageFieldNode node = getNodeAtRow(element);
			if (getOpenNodeEditorActionHandler().isOpen(node))
				return false;
		}

		return true;
	}

	/**
	 * Every selected row must be above the last row, have a next sibling and share one parent. For
	 * schema nodes, the AssocDef group numbers add limits: a node in group -1 or -2 cannot pass a
	 * sibling in group 0 or above, and between non-negative groups a node cannot pass a sibling
	 * with a higher number. For example, node group 1 with next sibling group 2 gives false, while
	 * 2 then 1 is allowed.
	 */
	private boolean canMoveNodeDown() {
		if (!isRootSelected() && isRowSelected()) {
			int[] selected = getSelectedRows();
			MessageFieldNode parent = null;

			for (int element : selected) {
				if (element == getRowCount() - 1) {
					return false;
				}

				MessageFieldNode node = getNodeAtRow(element);

				if (node.getNextSibling() == null) {
					return false;
				}

				if (node.getSchemaName() != null) {
					MessageFieldNode nextNode = node.getNextSibling();

					if(nextNode != null && nextNode.getAssocDef() != null && node.getAssocDef() != null) {
						if (node.getAssocDef().getGroup() == -1 && nextNode.getAssocDef().getGroup() > -1)
							return false;

						if (node.getAssocDef().getGroup() == -2 && nextNode.getAssocDef().getGroup() > -1)
							return false;

						if (nextNode.getAssocDef().getGroup() > -1 && node.getAssocDef().getGroup() > -1) {
							// is there ordering in the group
							if (node.getAssocDef().getGroup() < nextNode.getAssocDef().getGroup())
								return false;
						}
					}
				}

				if (parent == null)
					parent = node.getParent();
				else if (!parent.equals(node.getParent()))
					return false;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of canMoveNodeDown. Row 0 cannot move up, and between non-negative groups a node
	 * cannot pass above a sibling with a lower number. For example, node group 2 with previous
	 * sibling group 1 gives false.
	 */
	private boolean canMoveNodeUp() {
		if (!isRootSelected() && isRowSelected()) {
			int[] selected = getSelectedRows();
			MessageFieldNode parent = null;
			for (int element : selected) {
				if (element == 0) {
					return false;
				}

				MessageFieldNode node = getNodeAtRow(element);

				if (node.getPreviousSibling() == null) {
					return false;
				}

				if (node.getSchemaName() != null) {
					MessageFieldNode prevNode = node.getPreviousSibling();

					if(prevNode != null && prevNode.getAssocDef() != null && node.getAssocDef() != null) {
						if (node.getAssocDef().getGroup() == -1 && prevNode.getAssocDef().getGroup() > -1)
							return false;

						if (node.getAssocDef().getGroup() == -2 && prevNode.getAssocDef().getGroup() > -1)
							return false;

						if (prevNode.getAssocDef().getGroup() > -1 && node.getAssocDef().getGroup() > -1) {
							// is there ordering in the group
							if (node.getAssocDef().getGroup() > prevNode.getAssocDef().getGroup())
								return false;
						}
					}
				}

				if (parent == null)
					parent = node.getParent();
				else if (!parent.equals(node.getParent()))
					return false;
			}

			return true;
		} else
			return false;
	}

	/**
	 * Asks the installed transfer handler whether it would import the given clipboard contents
	 * into this table.
	 */
	private boolean canPaste(Transferable data) {
		return getTransferHandler().canImport(new TransferHandler.TransferSupport(this, data));
	}

	/**
	 * Overridden by NonEditing and AddChildMenu to supply their own popup handlers.
	 */
	protected SchemaActionHandler createActionHandler() {
		return new SchemaActionHandler(getSchemaPopupMenuProvider(), getMessageFieldNodeSettings(), this);
	}

	/**
	 * Rebuilds the column model from scratch: one TableColumn per allowed column, in the given
	 * order, each bound to that column's model index. Boolean and FieldActionGroupEnabledValue
	 * columns are fixed at 40 px, cannot be resized and show only an icon; all other columns show
	 * an icon and text.
	 */
	private void createDefaultColumnsFromModel(MessageModelColumns[] allowedColumns) {
		if (allowedColumns == null) {
			return;
		}

		TableModel tableModel = getModel();

		if (tableModel == null) {
			return;
		}

		TableColumnModel columnModel = getColumnModel();
		// Removes index 0 repeatedly because the remaining columns shift down after each removal.
		while (columnModel.getColumnCount() > 0) {
			columnModel.removeColumn(columnModel.getColumn(0));
		}

		MessageModel messageModel = getMessageModel();
		// Header tooltips are cleared because they belong to the discarded TableColumn objects.
		m_headerToolTips.clear();

		for (MessageModelColumns column : allowedColumns) {
			TableColumn newColumn = new TableColumn(messageModel.indexOfColumn(column));
			m_headerToolTips.setToolTip(newColumn, column.getDescription());

			if (!column.getValueType().equals(FieldActionGroupEnabledValue.class) && ! column.getValueType().equals(Boolean.class)) {
				String iconURL = column.getIconPath();
				newColumn.setHeaderRenderer(new TableHeaderCellRenderer(iconURL, true));
			} else {
				newColumn.setMaxWidth(40);
				newColumn.setMinWidth(40);
				newColumn.setResizable(false);
				newColumn.setHeaderRenderer(new TableHeaderCellRenderer(column.getIconPath(), false));
			}

			addColumn(newColumn);
		}
	}

	/**
	 * The next selection is chosen before removal, while the siblings are still reachable: the
	 * previous sibling, else the next sibling, else the parent. After removal, the remaining
	 * siblings' expander properties are refreshed through the parent's first child, and the parent
	 * is revalidated against the schema.
	 */
	protected final void deleteNode(MessageFieldNode node) {
		if (node != null) {
			MessageFieldNode parent = node.getParent();
			MessageFieldNode nextNodeToSelect = null;

			// Determine next node to select
			if (node.getPreviousSibling() != null) {
				nextNodeToSelect = node.getPreviousSibling();
			} else if (node.getNextSibling() != null) {
				nextNodeToSelect = node.getNextSibling();
			} else {
				// Select parent node
				nextNodeToSelect = parent;
			}

			// removeNode may also collapse a field-expanded parent that has just become empty.
			removeNode(node);

			if(parent != null) {
				// Update match criteria as one of the children has been removed!
				FieldExpanderUtils.updateMultiMessageFieldExpanderProperties(parent.getChild(0));
			}

			if (nextNodeToSelect != null) {
				getTree().setSelectionPath(new TreePath(nextNodeToSelect.getPath()));
			}

			if (parent != null) {
				MessageSchemaValidator.validate(parent, StaticSchemaProvider.getSchemaProvider(), getContextInfo());
			}
		}
	}

	/**
	 * Asks for confirmation before deleting. Any count other than one, including zero, uses the
	 * multi-item dialog with the count formatted in. A single node uses a dialog that selects No
	 * by default. In both cases the wording depends on whether every node can be deleted from the
	 * schema. Only a result of 0, the first option, goes on to delete.
	 */
	final void deleteNodes(MessageFieldNode[] nodes) {
		int result = -1;
		Window window = SwingUtilities.windowForComponent(this);

		if (nodes.length != 1) {
			// Can the nodes be deleted?
			boolean canDeleteFromSchema = true;

			for (int i=0; i<nodes.length; i++) {
				if(!SchemaNodeUtils.canDeleteFromSchema(nodes[i])) {
					canDeleteFromSchema = false;
				}
			}

			if (canDeleteFromSchema) {
				result = GeneralGUIUtils.showConfirmDialog(MessageFormat.format(GHMessages.MessageTree_wantToDelTheseItem, new Object[] {Integer.valueOf(nodes.length)}),
			        GHMessages.MessageTree_confirmDelete3, window);
			} else {
				result = GeneralGUIUtils.showConfirmDialog(MessageFormat.format(GHMessages.MessageTree_wantToDelTheseItemNoLonger, new Object[] {Integer.valueOf(nodes.length)}),
			        GHMessages.MessageTree_confirmDelete4, window);
			}
		} else {
			if (SchemaNodeUtils.canDeleteFromSchema(nodes[0])) {
				result = GeneralGUIUtils.showConfirmSelectNo(GHMessages.MessageTree_wantToDelItemDialog,
			        GHMessages.MessageTree_confirmDelete1, window);
			} else {
				result = GeneralGUIUtils.showConfirmSelectNo(GHMessages.MessageTree_wantToDelItemDialogNoLonger,
			        GHMessages.MessageTree_confirmDelete2, window);
			}
		}
		if (result == 0) {
			doDeleteOnOK(nodes);
		}
	}

	/**
	 * Deletes the nodes one at a time through deleteNode, so selection and schema validation are
	 * updated after each removal.
	 */
	protected void doDeleteOnOK(MessageFieldNode[] nodesToBeDeleted){
		if(nodesToBeDeleted != null){
			for(MessageFieldNode node : nodesToBeDeleted){
				deleteNode(node);
			}
		}
	}

    @Override
	public final boolean editCellAt(int row, int col, EventObject e) {
    	if(row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) return false;

    	CellEditor editor = getCellEditor(row, col);

    	if (editor instanceof MessageTreeValueEditor) {
    		// Means that any single or double click (depending on how the editor is configured) will start editing.
    		if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() < ((MessageTreeValueEditor) editor).getClickCountToStart()) {
    			return super.editCellAt(row, col, e);
    		}

    		MessageFieldNode node = getNodeAtRow(row);

    		// editingCanceled passes such a node to checkPreEditAction, and editingStopped clears
    		// the flag.
    		if (node.isPreEditAction()) {
    			node.getFieldActionGroup().remove(node.getPrimaryAction());
    			MessageFieldNodes.ensureActionDefaults(node);
    		}
        }

		boolean ret = super.editCellAt(row, col, e);

		if (ret && e == null) {
			if (editor instanceof MessageTreeValueEditor) {
				((MessageTreeValueEditor)editor).setOverWriteEditorValue(true);
			} else if (editor instanceof StoreActionEditor) {
				((StoreActionEditor)editor).setOverWriteEditorValue(true);
			}
		}

		return ret;
	}

	@Override
	public final void editingCanceled(ChangeEvent e) {
		// Identifies the value column by its header text "Value", so renaming that header would
		// bypass this step.
		if ("Value".equals(getColumnModel().getColumn(editingColumn).getHeaderValue())) {
			MessageFieldNode node = getNodeAtRow(editingRow);

			if (node.isPreEditAction()) {
				MessageFieldNodes.checkPreEditAction(node, node.getSchemaName());
			}
		}

		super.editingCanceled(e);
	}

	@Override
	public final void editingStopped(ChangeEvent e) {
		MessageFieldNode node = null;

		if ("Value".equals(getColumnModel().getColumn(editingColumn).getHeaderValue())) {
			node = getNodeAtRow(editingRow);

			if (node.isPreEditAction()) {
				node.setPreEditAction(false);
			}
		}

		super.editingStopped(e);
	}

	/**
	 * Remembers the selected path, or the root when nothing is selected, and selects it again
	 * after every node has been expanded or collapsed.
	 */
	public final void expandAll(boolean expand) {
		TreePath expandRoot = getTree().getSelectionPath();
		if (expandRoot == null) {
			expandRoot = new TreePath(getMessageModel().getRoot());
		}

		if (expand)
			GeneralGUIUtils.expandAllNodes(getTree());
		else
			GeneralGUIUtils.collapseAllNodes(getTree());

		getTree().setSelectionPath(expandRoot);
	}

	/**
	 * Creates the handler on first use, so a subclass's createActionHandler override takes effect.
	 */
	final SchemaActionHandler getActionHandler() {
		if (m_actionHandler == null) {
			m_actionHandler = createActionHandler();
		}
		return m_actionHandler;
	}

	@Override
	public final Color getBackground(boolean isSelected, int row, int column) {
		MessageFieldNode node = getNodeAtRow(row);
		return getBackgroundColor(node, isSelected, column);
	}

	/**
	 * Selected cells use the selection background. A null node, or one the mediator says will not
	 * be processed, is light grey. Otherwise the message column takes its colour from
	 * MessageTreeRenderer, and every other column uses the table background.
	 */
	public Color getBackgroundColor(Object node, boolean isSelected, int column){
		if (isSelected) {
			return getSelectionBackground();
		} else if (node != null && (m_nodeStateMediator == null || m_nodeStateMediator.isNodeGoingToBeProcessed((MessageFieldNode)node) ) ) {
			if(MessageModelColumns.COLUMN_MESSAGE == getColumn(column)){
				return MessageTreeRenderer.getBackgroundColor(this, (MessageFieldNode) node);
			}
			return getBackground();
		} else {
			return Color.LIGHT_GRAY;
		}
	}

	//==============================================================
	// Cell editing and rendering
    //==============================================================
	@Override
	public final TableCellEditor getCellEditor(int row, int column) {
		MessageModelColumns c = getColumn(column);

		if(c == MessageModelColumns.COLUMN_STUB_IN){
			c = StubInRenderer.editAsPerColumn(getNodeAtRow(row));

			if (c == null) return null;
		}

		switch(c){

    		case COLUMN_PRIMARY_FIELD_ACTION:
    			// Model column 0 holds the row's node.
    			FieldAction x = ((MessageFieldNode) getModel().getValueAt(row,0)).getPrimaryAction();
    			TableCellEditor edit = CellEditorFactory.newInstance(x, getTagDataStore(), CellEditorFactory.SCROLL);
    			return edit == null ? m_valueEditor : edit;
    		case COLUMN_NAME_OF_TAGS_STORED:
    			return m_storeActionEditor;
    		case COLUMN_STUB_IN:
    			return new BasicStoreActionEditor(getTagDataStore());
    		case COLUMN_PRIMARY_FILTER_ACTION :
    			return m_filterEditor;
    		default :
    			return super.getCellEditor(row, column);
		}
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		switch(getColumn(column)){
    		case COLUMN_PRIMARY_FIELD_ACTION :
    			return m_valueRenderer;

   		case COLUMN_STUB_IN :
                return getStubInRenderer();
    		case COLUMN_ENABLE_PRIMARY_STORE_ACTION :
    			return m_storeEnabledRenderer;
    		case COLUMN_ENABLE_STORE_ACTIONS :
    			return m_storeFAGRenderer;
    		case COLUMN_PRIMARY_FILTER_ACTION :
    			return m_filterRenderer;
    		default :
    			return super.getCellRenderer(row, column);
    	}
	}

	/**
	 * Converts the view index to a model index first, so reordered columns still dispatch to the
	 * right renderer and editor.
	 */
	private MessageModelColumns getColumn(int viewIndex){
		return getMessageModel().getColumn(convertColumnIndexToModel(viewIndex));
	}

	private ComponentStatePersistence getComponentStatePersistence() {
		if (componentStatePersistence == null) {
			componentStatePersistence = new ComponentStatePersistence(new SerialisableComponent[] { columnWidthsStatePersistence});
		}
		return componentStatePersistence;
	}

	public final ObservableMap getContextInfo() {
		return m_contextInfo;
	}

	public final FieldActionCategory getDefaultVisibleCategory() {
		return m_defaultVisibleCategory;
	}

	public final FieldEditorProvider getFieldEditorProvider() {
		return m_fieldEditorProvider;
	}

	public final MessageExpansionLevel getMessageExpansionLevel() {
		return m_messageExpansionLevel;
	}

	public final MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_messageFieldNodeSettings;
	}

	public final MessageModel getMessageModel() {
		return (MessageModel) getTree().getModel();
	}

	/**
	 * Column 0 of the adapter model holds the row's node; rows outside the model's range give
	 * null.
	 */
	public final MessageFieldNode getNodeAtRow(int row) {
		if (row >= 0 && row < getModel().getRowCount()) {
			MessageFieldNode ret = (MessageFieldNode) getModel().getValueAt(row, 0);
			return ret;
		}
		return null;
	}

	public final OpenNodeEditorManager getOpenNodeEditorActionHandler() {
		return m_openEditorManager;
	}

	public final PostEditProcessor getPostEditProcessor() {
		return m_postEditProcessor;
	}

	public final QuickTagAction getQuickTagProvider() {
		return m_quickTagProvider;
	}

	public final SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
		return m_schemaPopupMenuProvider;
	}

	@Override
	public MessageFieldNode getSelectedNode() {
		int row = getSelectedRow();

		if (row >= 0 && row < getModel().getRowCount()) {
			return getNodeAtRow(getSelectedRow());
		}
		return null;
	}

	/**
	 * Nodes come back in the order of getSelectedRows, which is ascending row order.
	 */
	public MessageFieldNode[] getSelectedNodes() {
		int[] rows = getSelectedRows();
		MessageFieldNode[] nodes = new MessageFieldNode[rows.length];

		for (int i = 0; i < rows.length; i++)
			nodes[i] = getNodeAtRow(rows[i]);

		return nodes;
	}

	private StubInRenderer getStubInRenderer(){
        if (m_stubInRenderer == null) {
                       m_stubInRenderer = new StubInRenderer();
              }
              return m_stubInRenderer;
	}

	@Override
	public final TagDataStore getTagDataStore() {
		return m_store;
	}

	/**
	 * Returns null instead of an empty array when nothing is selected.
	 */
	public final MessageFieldNode[] getTransferableNodes() {
		MessageFieldNode[] nodes = getSelectedNodes();

		return (nodes == null || nodes.length == 0) ? null : nodes;
	}

	/**
	 * When checkNodeGroup is set and the parent is a schema node, both parent and child have
	 * AssocDefs, and the node already at the index is in the child's group, the index is kept.
	 * Otherwise the child goes before the first sibling whose group is higher or is -1, or else at
	 * the end. A child in group -1 never breaks the scan and is always appended. For example,
	 * groups [0,0,1,2] with child group 1 give index 3.
	 */
	final void insertNodeInto(MessageFieldNode child, MessageFieldNode parent, int index, boolean checkNodeGroup) {
		boolean set = false;
		if(checkNodeGroup &&
			parent != null && parent.getSchemaName() != null && parent.getAssocDef() != null &&
			child != null && child.getAssocDef() != null){

			if(index >= 0 && index < parent.getChildCount()){
				MessageFieldNode childNode = parent.getChild(index);

				if(childNode.getAssocDef() != null && childNode.getAssocDef().getGroup() == child.getAssocDef().getGroup()){
					set = true;
				}
			}

			if(!set){
				for (int i=0;i<parent.getChildCount();i++) {
					MessageFieldNode childNode = parent.getChild(i);

					if (childNode != null && childNode.getAssocDef() != null && child.getAssocDef().getGroup() != -1 && (childNode.getAssocDef().getGroup() > child.getAssocDef().getGroup() || childNode.getAssocDef().getGroup() == -1)) {
						index = i;
						break;
					} else {
						index = i + 1;
					}
				}
			}
		}

		// The parent must be non-null from here on, because its path is taken for expansion.
		getMessageModel().insertNodeInto(child, parent, index);

		getTree().expandPath(new TreePath(parent.getPath()));
		getTree().expandPath(new TreePath(child.getPath()));
		getTree().setSelectionPath(new TreePath(child.getPath()));

		// Give the child its parent's schema name if it differs
		if ((child.getSchemaName() == null) || !child.getSchemaName().equals(parent.getSchemaName())) {
			child.setSchemaName(parent.getSchemaName());
		}

		// Make sure the child and its parents conform to the schema.
		FieldExpanderUtils.updateMultiMessageFieldExpanderProperties(child);
		MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), child);
		MessageSchemaValidator.validate(parent, StaticSchemaProvider.getSchemaProvider(), getContextInfo());
	}

	/**
	 * The transfer handler performs imports and exports; DragHandler decides when a mouse drag
	 * starts an export.
	 */
	protected void installTransferHandler() {
		setTransferHandler(new MessageTreeTransferHandler(getMessageFieldNodeSettings(), getContextInfo(), getSchemaPopupMenuProvider(), getPostEditProcessor()));
		DragHandler handler = new DragHandler();
		addMouseMotionListener(handler);
		addMouseListener(handler);
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		if(getColumn(column) == MessageModelColumns.COLUMN_MESSAGE)return true;
		if (isEdit()) {
			MessageFieldNode node = getNodeAtRow(row);

			if (node != null && getOpenNodeEditorActionHandler().isOpen(node)) {
				return false;
			}

			return super.isCellEditable(row, column);
		}

		return false;
	}

	public final boolean isEdit() {
		return m_isEdit;
	}

	@Override
	public final boolean isObjectEditing(MessageFieldNode node) {
		return getOpenNodeEditorActionHandler().isOpen(node);
	}

	/**
	 * Treats view row 0 as the root row.
	 */
	private boolean isRootSelected() {
		if (!isRowSelected())
			return false;

		for (int element : getSelectedRows()) {
			if (element == 0)
				return true;
		}

		return false;
	}

	private boolean isRowSelected() {
        if (getSelectedRowCount() > 0)
            return true;
		return false;
	}

	/**
	 * Editing counts as in progress while a cell editor is active or any open node editor is still
	 * editing.
	 */
	final boolean isTreeEditing() {
		CellEditor cellEditor = this.getCellEditor();

		if (cellEditor != null)
			return true;

		if (getOpenNodeEditorActionHandler().isEditingInProgress())
			return true;

		return false;
	}

	/**
	 * Works from the last selected row upward, removing each node and reinserting it one place
	 * later. For example, siblings A,B,C with A and B selected become A,C,B and then C,A,B. Only
	 * the first node processed, from the last selected row, gets its expander properties
	 * refreshed.
	 */
	final void moveNodeDown() {
		int[] rows = getSelectedRows();

		for (int i = rows.length - 1; i >= 0; i--) {
			MessageFieldNode node = getNodeAtRow(rows[i]);
			MessageFieldNode parent = node.getParent();
			int nodeIndex = node.getIndex();

			getMessageModel().removeNodeFromParent(node);
			getMessageModel().insertNodeInto(node, parent, nodeIndex + 1);
			getTree().setSelectionPath(new TreePath(node.getPath()));

			if (i == rows.length - 1) { // Only need to update the selected
				// node.
				FieldExpanderUtils.updateMultiMessageFieldExpanderProperties(node);
			}
		}
	}

	/**
	 * Works from the first selected row downward, reinserting each node at its previous sibling's
	 * index. For example, A,B,C with B and C selected become B,A,C and then B,C,A. The caller must
	 * ensure every node has a previous sibling, as canMoveNodeUp checks.
	 */
	final void moveNodeUp() {
		int[] rows = getSelectedRows();

		for (int element : rows) {
			MessageFieldNode node = getNodeAtRow(element);

			MessageFieldNode parent = node.getParent();
			MessageFieldNode sibling = node.getPreviousSibling();
			int siblingIndex = sibling.getIndex();

			getMessageModel().removeNodeFromParent(node);
			getMessageModel().insertNodeInto(node, parent, siblingIndex);
			getTree().setSelectionPath(new TreePath(node.getPath()));

			// The update runs once, for the node at the last selected row.
			if (element == rows[rows.length - 1]) { // Only need to update the selected
				// node.
				FieldExpanderUtils.updateMultiMessageFieldExpanderProperties(node);
			}
		}
	}

	@Override
	public final void objectUpdated(MessageFieldNode node) {
		try{
			getMessageModel().reload(node);
		}catch(ClassCastException e){
			return;
		}
	}

	@Override
	public final void openActionEditor(FieldAction action) {
		MessageFieldNode node = getSelectedNode();
		if (node != null) {
			FieldActionGroup group = node.getFieldActionGroup();
			if (group.contains(action)) {
				getOpenNodeEditorActionHandler().showEditor(node, getFieldEditorProvider().createFieldEditor(),
					MessageTreeFieldEditorFrame.Mode.EDIT_NODE,
					FieldActionCategories.MAP_BACK_FIELD_ACTIONS.apply(action));
			}
		}
	}

	/**
	 * setActionState runs first so that the menu's enabled items match the current selection.
	 */
	final void openMenu(Component invoker, int x, int y, MessageFieldNode node) {

		setActionState(node);

		JPopupMenu menu = getActionHandler().getPopupMenu(invoker, node, isEdit(), this, getTree());

		if (isEdit()) {
			addAttachmentOptions(invoker, node, menu);
		}

		menu.show(invoker, x, y);
	}

	@Override
	protected final boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if(pressed){
			if(condition == WHEN_FOCUSED  && getColumn(getSelectedColumn()) == MessageModelColumns.COLUMN_MESSAGE){
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					MessageFieldNode node = getSelectedNode();
						getOpenNodeEditorActionHandler().showEditor(node, getFieldEditorProvider().createFieldEditor(),
							MessageTreeFieldEditorFrame.Mode.EDIT_NODE,
							getDefaultVisibleCategory());
					return true;
				}else if(e.getKeyCode() == KeyEvent.VK_LEFT){
					MessageFieldNode selectedNode = getSelectedNode();
					if(selectedNode != null){
						TreePath path = new TreePath(selectedNode.getPath());
						if(getTree().isExpanded(path)){
							getTree().collapsePath(path);
						}else if(selectedNode.getParent() != null){
							selectedNode = selectedNode.getParent();
						}
						selectNode(selectedNode);
						return true;
					}
				}else if(e.getKeyCode() == KeyEvent.VK_RIGHT){
					MessageFieldNode selectedNode = getSelectedNode();
					if(selectedNode != null && selectedNode.getChildCount() > 0){
						TreePath path = new TreePath(selectedNode.getPath());
						if(!getTree().isExpanded(path)){
							getTree().expandPath(path);
							selectNode(selectedNode);
						}else{
							selectNode(selectedNode.getChild(0));
						}
						return true;
					}
				}
			}
		}
		// The modifier check is an exact match, so Alt combined with Shift or Ctrl does not take
		// this branch.
		if ((e.getKeyCode() == KeyEvent.VK_O || e.getKeyCode() == KeyEvent.VK_C) && e.getModifiers() == InputEvent.ALT_MASK && e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_C) {
				cancelTreeEditing();
			}

			Boolean previous = (Boolean) getClientProperty("JTable.autoStartsEdit");
			putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

			boolean process = super.processKeyBinding(ks, e, condition, pressed);

			putClientProperty("JTable.autoStartsEdit", previous);

			return process;
		}

		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * Lets other components route key events through this table's bindings.
	 */
	public final boolean processKeyEventFromComponent(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * Detaches the child and refreshes expander properties. If the parent had field-expander
	 * properties and is now empty, its field is collapsed and the parent reloaded; a
	 * FormatterException from the collapse is ignored, and the reload still happens.
	 */
	public final void removeNode(MessageFieldNode child) {
		MessageModel model = getMessageModel();
		MessageFieldNode parent = child.getParent();
		if (parent != null) {
			model.removeNodeFromParent(child);
			FieldExpanderUtils.updateMultiMessageFieldExpanderProperties(child);
			if(parent.getFieldExpanderProperties() != null && parent.getChildCount() == 0){
				try {
					CollapseFieldAction.collapseNodeField(parent);
				} catch (FormatterException e) {
				}
				getMessageModel().reload(parent);
			}
		}
	}

	@Override
	public final void restoreInternalState(String state) {
		if (m_redirectState != null) {
			state = ComponentSerialiser.getInstance().getProperty(m_redirectState);
		}

		getComponentStatePersistence().restoreState(state);
	}

	public final void selectNode(MessageFieldNode node) {
		// The selection is deferred with invokeLater, so it runs after pending model and tree
		// events on the event thread.
		SwingUtilities.invokeLater(new NodeSelector(this, node));
	}

	final void selectNode(String path) {
		MessageFieldNode root = getMessageModel().getRoot();
		// Resolves a display path from the root; a path that matches no node selects nothing.
		MessageFieldNode node = MessageFieldNodePath.getFromDisplayPath(root, path);

		if (node != null) {
			selectNode(node);
		}
	}

	@Override
	public final String serialiseInternalState() {
		String state = getComponentStatePersistence().getSerialisedState();
		if (m_redirectState != null) {
			ComponentSerialiser.getInstance().setProperty(m_redirectState, state);
		}

		return state;
	}

	public final void setActionHandler(SchemaActionHandler actionHandler) {
		m_actionHandler = actionHandler;
	}

	/**
	 * Permissions are computed from the whole current selection and the system clipboard, but are
	 * recorded on the given node only. Sibling actions need a non-root schema node. Adding a child
	 * needs a schema message node without field-expander properties.
	 */
	protected void setActionState(MessageFieldNode node) {
		if (node != null) {
			boolean canPaste = canPaste(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
			boolean canAddSibling = !MessageFieldNodes.isRoot(node) & node.getSchemaName() != null;
    		boolean canAddChild = node.getFieldExpanderProperties() == null ? (node.isMessage() & node.getSchemaName() != null): false;

			node.setSupportedAction(NodeActionType.COPY, canCopy());
			node.setSupportedAction(NodeActionType.MOVE_DOWN, canMoveNodeDown());
			node.setSupportedAction(NodeActionType.MOVE_UP, canMoveNodeUp());
			node.setSupportedAction(NodeActionType.DELETE, canDelete());
			node.setSupportedAction(NodeActionType.CLEAR_CONTENTS, canClear());
			node.setSupportedAction(NodeActionType.CUT, canCut());
			node.setSupportedAction(NodeActionType.PASTE, canPaste);

			node.setSupportedAction(NodeActionType.ADD_SIBLING, canAddSibling);
			node.setSupportedAction(NodeActionType.INSERT_SIBLING, canAddSibling);
			node.setSupportedAction(NodeActionType.ADD_CHILD, canAddChild);
		}
	}

	public final void setAllowTreeValueEditing(boolean allowTreeValueEditing) {
		m_nodeNameCellEditor.setEditable(allowTreeValueEditing);
	}

	public final void setDefaultVisibleCategory(FieldActionCategory category) {
		m_defaultVisibleCategory = category;
	}

	public final void setEdit(boolean isEdit) {
		m_isEdit = isEdit;
	}

	/**
	 * Column widths are captured before the swap and restored afterwards, because
	 * createDefaultColumnsFromModel rebuilds the columns. The tree gets the new model first;
	 * getModel still returns the old adapter at that point, and it is disposed before the new
	 * adapter is installed. The edit listener moves from the old model to the new one.
	 */
	final void setMessageModel(MessageModel model) {
		String stateBeforeModelChange = getComponentStatePersistence().getSerialisedState();

    	getMessageModel().removeMessageModelListener(m_editPostProcessor);
    	getTree().setModel(model);

    	TreeTableModelAdapter tma = (TreeTableModelAdapter) getModel();
    	if (tma != null) {
			tma.dispose();
		}

    	setModel(new TreeTableModelAdapter(model, getTree()));

    	getMessageModel().addMessageModelListener(m_editPostProcessor);
    	// When no visible columns have been set, the columns are not rebuilt here.
    	createDefaultColumnsFromModel(m_visibleColumns);

    	getComponentStatePersistence().restoreState(stateBeforeModelChange);
	}

	final void setMessageTypeModel(MessageTypeModel messageTypeModel) {
		m_messageTypeModel = messageTypeModel;
	}

	protected final void setOpenEditorManager(OpenNodeEditorManager manager) {
		m_openEditorManager = manager;
	}

	public final void setRedirectState(String redirectState) {
		m_redirectState = redirectState;
	}

	/**
	 * Only the value and filter renderers switch mode; the other renderers are unaffected.
	 */
	public final void setRenderMode(MessageTreeValidateRenderer.RenderMode mode) {
		m_valueRenderer.setRenderMode(mode);
		m_filterRenderer.setRenderMode(mode);
	}

	public final void setVisibleColumns(MessageModelColumns[] visibleColumns) {
		m_visibleColumns = visibleColumns;
		createDefaultColumnsFromModel(m_visibleColumns);
	}

	/**
	 * Returns false if the active cell editor refuses to stop, for example on an empty required
	 * name, or if a node editor is still editing. Open node editors are not closed.
	 */
	public final boolean stopTreeEditing() {
		CellEditor cellEditor = this.getCellEditor();

		if (cellEditor != null) {
			if (!cellEditor.stopCellEditing()) {
				return false;
			}
		}

		if (getOpenNodeEditorActionHandler().isEditingInProgress()) {
			return false;
		}

		return true;
	}

	/**
	 * Copies the table header's colours and font, always shows the column icon, and shows the
	 * header text only when showText is set.
	 */
	private static class TableHeaderCellRenderer extends DefaultTableCellRenderer {
        private final String m_iconPath;
        private final boolean m_showText;

        protected TableHeaderCellRenderer(String iconPath, boolean showText) {
            m_iconPath = iconPath;
            m_showText = showText;
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            if(table != null){
                JTableHeader header = table.getTableHeader();
                if(header != null){
                    setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                }
            }

            setIcon(GeneralGUIUtils.getIcon(m_iconPath));
            if (m_showText) {
            	// Requires a non-null header value.
            	setText(value.toString());
            } else {
            	setText("");
            }

            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(SwingConstants.CENTER);
            return this;
        }
    }

	/**
	 * Only events with sequence 0 reach the post-edit processor; events with any other sequence
	 * number are ignored.
	 */
	private class PostProcessor implements MessageModelEditListener {

		@Override
		public final void messageFieldEdited(MessageFieldNode node, int eventSequence) {
			if (eventSequence == 0) {
				getPostEditProcessor().visit(MessageTree.this, node, getTagDataStore());
			}
		}
	}

	/**
	 * Built without a tag context and with a read-only popup handler. Delete, cut and paste are
	 * always disabled, whatever the base checks decide.
	 */
	public static class NonEditing extends MessageTree {

		public NonEditing(MessageModel model, FieldEditorProvider fieldEditorProvider,
				PostEditProcessor postEditProcessor, ObservableMap context,
				TagDataStore tds, SchemaPopupMenuProvider schemaPopupMenuProvider,
				QuickTagAction quickTagProvider, MessageFieldNodeStateMediator nodeStateMediator,
				MessageFieldNodeSettings messageFieldNodeSettings,
				MessageExpansionLevel messageExpansionLevel) {

			super(model, fieldEditorProvider, postEditProcessor, context, tds,
					schemaPopupMenuProvider, quickTagProvider, nodeStateMediator,
					messageFieldNodeSettings, messageExpansionLevel, null);
		}

		@Override
		public SchemaActionHandler createActionHandler() {
			return new SchemaActionHandler.NonEditing(getSchemaPopupMenuProvider(), getMessageFieldNodeSettings(), this);
		}

		@Override
		public void setActionState(MessageFieldNode node) {
			super.setActionState(node);

			node.setSupportedAction(NodeActionType.DELETE, false);
			node.setSupportedAction(NodeActionType.CUT, false);
			node.setSupportedAction(NodeActionType.PASTE, false);
		}


	}

	/**
	 * Edits a node's name in the tree column. A fixed name yields no editor component. In
	 * non-editable mode the tree's renderer component is returned instead, so the cell only
	 * displays. A null name is edited as an empty string.
	 */
	private class NodeNameCellEditor extends TreeTableCellEditor {
		private NodeNameCellEditor() {
			super(MessageTree.this);
		}

		private boolean m_editable = true;
		private MessageFieldNode m_editingNode = null;

		@Override
		public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			m_editingNode = (MessageFieldNode) value;
			if (isEditable()) {
				if (m_editingNode != null && m_editingNode.getAssocDef() != null && m_editingNode.getAssocDef().isNameFixed()) {
					return null;
				}

				value = m_editingNode.getName();

				if (value == null) {
					value = "";
				}

				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			} else {
				return MessageTree.this.getTree().getCellRenderer().getTreeCellRendererComponent(MessageTree.this.getTree(), value,
					isSelected, true, true, row, true);
			}
		}

		private boolean isEditable() {
			return m_editable;
		}

		private void setEditable(boolean editable) {
			m_editable = editable;
		}

		@Override
		public final boolean stopCellEditing() {
			if (isEditable()) {
				String name = (String) getCellEditorValue();

				if ((m_editingNode.getSchemaName() != null) && (m_editingNode.getAssocDef() != null) && ((MessageFieldNodes.isRoot(m_editingNode) || m_editingNode.getAssocDef().isNoEmptyNames())) && !m_editingNode.getAssocDef().isNameFixed()) {
					if (name == null || name.length() <= 0) {
						GeneralGUIUtils.showWarningWithTitle(MessageSchemaValidator.EMPTY_NAME_ERROR, GHMessages.MessageTree_validWarning, MessageTree.this);
						return false;
					}
				}
			}

			return super.stopCellEditing();
		}
	}

	private class MessageTreeFieldActionGroupRenderer extends FieldActionGroupEnabledRenderer {

	    private static final long serialVersionUID = -6282134624346387754L;

	    @Override
		protected final Color getTableBackground(JTable table, int row, boolean isSelected) {
		    // Passes column -1, so the colour comes from getBackgroundColor for a column that is
		    // not the message column.
		    return MessageTree.this.getBackground(isSelected, row, -1);
	    }
    }

	/**
	 * Records and consumes each press. A drag starts an export only after the pointer has moved
	 * more than 5 px on either axis and is over a tree row. For example, a press at (10,10) and a
	 * drag to (14,17) give dy=7, which starts it. The portable control key makes it a copy;
	 * otherwise it is a move.
	 */
	private class DragHandler extends MouseAdapter {
		MouseEvent m_firstMouseEvent;

		DragHandler() {
		}

		@Override
		public final void mouseDragged(MouseEvent e) {
			if (m_firstMouseEvent != null) {
				e.consume();
				int dx = Math.abs(e.getX() - m_firstMouseEvent.getX());
				int dy = Math.abs(e.getY() - m_firstMouseEvent.getY());
				if (dx > 5 || dy > 5) {
					Point loc = e.getPoint();
					TreePath destinationPath = getTree().getPathForLocation(loc.x, loc.y);

					if (destinationPath != null) {
						TransferHandler h = getTransferHandler();
						if (KeyUtils.isPortableControlDown(e)) {
							h.exportAsDrag(MessageTree.this, e, TransferHandler.COPY);
						} else {
							h.exportAsDrag(MessageTree.this, e, TransferHandler.MOVE);
						}
					}
				}
			}
		}

		@Override
		public final void mouseMoved(MouseEvent e) {
		}

		@Override
		public final void mousePressed(MouseEvent e) {
			m_firstMouseEvent = e;
			e.consume();
		}
	}

	/**
	 * Checkbox renderer whose background either follows the table or follows the tree's node
	 * colouring, chosen at construction.
	 */
	private class BooleanRenderer extends JCheckBox implements TableCellRenderer {

        private static final long serialVersionUID = 3924349052280180667L;
		private final boolean m_standardBackground;

        protected BooleanRenderer(boolean standardBackground) {
			m_standardBackground = standardBackground;
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// Selection colours are used for selected cells and also for the cell at both the row
			// and column anchor; all other cells get normal colours.
			if (!isSelected && (table.getSelectionModel().getAnchorSelectionIndex() != row || table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() != column)) {
                setForeground(table.getForeground());

				if (m_standardBackground) {
					setBackground(table.getBackground());
				} else {
					setBackground(MessageTree.this.getBackground(isSelected, row, column));
				}
            } else {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }

            // A null value is shown unchecked, and the checkbox is enabled only where the cell is
            // editable.
            setSelected((value != null && ((Boolean) value).booleanValue()));
            setEnabled(table.isCellEditable(row, column));

    		return this;
        }
    }

	/**
	 * MessageTree whose popup menu is built for adding children; delete stays
	 * enabled while cut and paste are disabled.
	 */
	public static class AddChildMenu extends MessageTree {

		public AddChildMenu(MessageModel model,
				FieldEditorProvider fieldEditorProvider,
				PostEditProcessor postEditProcessor, ObservableMap context,
				TagDataStore tds, SchemaPopupMenuProvider schemaPopupMenuProvider,
				QuickTagAction quickTagProvider,
				MessageFieldNodeStateMediator nodeStateMediator,
				MessageFieldNodeSettings messageFieldNodeSettings,
				MessageExpansionLevel messageExpansionLevel) {

			super(model, fieldEditorProvider, postEditProcessor, context, tds,
					schemaPopupMenuProvider, quickTagProvider, nodeStateMediator,
					messageFieldNodeSettings, messageExpansionLevel, null);
		}

		@Override
		public SchemaActionHandler createActionHandler() {
			return new SchemaActionHandler.AddChildMenu(getSchemaPopupMenuProvider(), getMessageFieldNodeSettings(), this);
		}

		/**
		 * Delete is forced on even where canDelete would refuse, for example when the root row is
		 * selected.
		 */
		@Override
		public void setActionState(MessageFieldNode node) {
			super.setActionState(node);

			node.setSupportedAction(NodeActionType.DELETE, true);
			node.setSupportedAction(NodeActionType.CUT, false);
			node.setSupportedAction(NodeActionType.PASTE, false);
		}
	}
}
