/*
 * Builds a message editor panel that shows a tree of message fields, either alone or split beside
 * a table of field actions for the tree's selected node. A tree selection stops any action edit in
 * progress and loads the selected node into the action table model. A cell edit in that table
 * writes the action group back onto the node and refreshes the tree's model. The action table and
 * its model `m_tableModel` are created lazily by `getJtActions`, so the tree listeners call it
 * before touching the model. The divider position is kept in workspace preferences, and the state
 * of the toolbar, tree and table goes through `ComponentStatePersistence`.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.gui.CellEditorFactory;
import com.talnoro.fieldactions.gui.DelegateCellEditor;
import com.talnoro.fieldactions.gui.FieldActionGroupTable;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.ColumnHeaderToolTips;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Provides an implementation of all the methods of MessageEditorPanel
 *
 *
 */
@SuppressWarnings("serial")
public class DefaultMessageEditorPanel extends MessageEditorPanel implements SerialisableComponentGroup {

	/**
	 * Workspace preference key under which `serialiseInternalState` stores the split pane divider
	 * location and from which `restoreInternalState` reads it.
	 */
	private static final String DIVIDER_LOCATION_PROPERTY = "message.editor.actions.location";
	/**
	 * Derived key, "message.editor.actions.location.keepHidden", holding whether the action pane
	 * was collapsed.
	 */
	private static final String KEEP_HIDDEN_PROPERTY = DIVIDER_LOCATION_PROPERTY + ".keepHidden";

	/**
	 * Created on first call to `getJtActions`, which also creates `m_tableModel` in the same step.
	 */
	private FieldActionGroupTable m_jtActions;
    private FieldActionValueTableModel m_tableModel;
	private JPanel m_jpEditor;
    /**
     * Built on first use from the toolbar, tree and action table as they exist at that moment.
     */
    private ComponentStatePersistence m_componentStatePersistence;
    /**
     * Set only by `buildSplitPanel`, so it stays null until the action pane has been shown once;
     * divider save and restore skip while it is null.
     */
    private JSplitPane m_pane;

    /**
     * When false, divider location is neither restored nor saved, but component state still is.
     */
    private boolean m_internalStateSerialisation = true;

    public DefaultMessageEditorPanel(
                    FieldEditorProvider fieldEditorProvider,
                    PostEditProvider postEditProvider,
                    ObservableMap info,
                    TagDataStore tagDataStore,
                    SchemaPopupMenuProvider schemaPopupMenuProvider,
                    QuickTagAction quickTagProvider,
                    MessageFieldNodeSettings settings,
                    MessageExpansionLevel messageExpansionLevel,
                    MessageFieldNodeStateMediator nodeStateMediator,
                    ITagContext tagContext,
                    MessageEditorToolbarFactory toolbarFactory) {
        // The superclass constructor runs before this class's field initialisers, so
        // `m_tableModel` and `m_jtActions` are still null at this point.
        super(fieldEditorProvider, postEditProvider, info, tagDataStore, schemaPopupMenuProvider, quickTagProvider, messageExpansionLevel, settings, nodeStateMediator, tagContext, toolbarFactory);
        buildTreeOnlyPanel();
        // Selecting row 0 next fires the tree selection listener, which creates the action table
        // and loads the first node into it; `JTable` rejects this with `IllegalArgumentException`
        // if the tree has no rows.
        buildPanel();
        // Make sure the first row is selected
        getTree().setRowSelectionInterval(0, 0);
    }

    @Override
    public void setMessageTypeComboBox(final MessageTypeComboBox combo)
    {
        super.setMessageTypeComboBox(combo);
        // A null combo clears the tree's message type model instead of leaving the previous one
        // attached.
        if (combo != null)
        {
            getTree().setMessageTypeModel(combo.getDataModel());
        }
        else
        {
            getTree().setMessageTypeModel(null);
        }
    }

    /**
     * Build the layout
     */
    protected final void buildSplitPanel()
    {
        // Clears the editor panel each call, so repeated calls replace the layout rather than
        // adding to it.
        JPanel jpEditor = getJpEditor();
        jpEditor.removeAll();
        jpEditor.setLayout(new BorderLayout());

        // Add the tree to a scrollpane
        JScrollPane jspTree = new JScrollPane(getTree());
        // Wrapping the tree in a new scroll pane takes it out of any earlier scroll pane, because
        // a Swing component has one parent.
        jspTree.setBorder(BorderFactory.createEmptyBorder());

        FieldActionGroupTable jtActions = getJtActions();
        JScrollPane jspActions = new JScrollPane(jtActions);
        // Sizing the scroll pane from the table gives the right side of the split an initial width
        // that fits the action columns.
        jspActions.setPreferredSize(jtActions.getPreferredSize());
        jspActions.setBorder(BorderFactory.createTitledBorder(GHMessages.DefaultMessageEditorPanel_actionsTitledBorder));

        // Build a split pane containing the tree and table
        m_pane = createJspSplit();
        m_pane.setLeftComponent(jspTree);
        m_pane.setRightComponent(jspActions);
        jpEditor.add(m_pane, BorderLayout.CENTER);
    }

    protected void buildTreeOnlyPanel()
    {
        JPanel jpEditor = getJpEditor();
        // Shows only the tree; `m_pane` keeps any earlier split pane, so divider save and restore
        // still act on it.
        jpEditor.removeAll();
        jpEditor.setLayout(new BorderLayout());

        // Add the tree to a scrollpane
        JScrollPane jspTree = new JScrollPane(getTree());
        jspTree.setBorder(BorderFactory.createEmptyBorder());

        jpEditor.add(jspTree, BorderLayout.CENTER);
    }

    /**
     * @see com.talnoro.a3.a3GUI.MessageEditorPanel#fireMessageChangedEvent()
     */
	@Override
    protected void fireMessageChangedEvent()
	{
		// The superclass notifies first, then the action table reloads so its value column
		// reflects the changed message; the null check covers the table not having been created
		// yet.
		super.fireMessageChangedEvent();

		// Fire the table changed event
		if (m_tableModel != null)
		{
			m_tableModel.fireTableDataChanged();
		}
	}

	@Override
	protected void buildPanel()
	{
		setLayout(new BorderLayout());

		// Add an external toolbar if one exists.
		if (getToolbar() != null)
		{
			// The toolbar goes above the editor only when the superclass supplies one.
			add(getToolbar(), BorderLayout.NORTH);
		}

		add(getJpEditor(), BorderLayout.CENTER);
	}

	/**
	 * Method getJpEditor.
     * @return the JPanel containing the message editor
	 */
	protected JPanel getJpEditor()
    {
    	// Created on first request so that both build methods and `buildPanel` share one editor
    	// panel.
    	if (m_jpEditor == null)
        {
        	m_jpEditor = new JPanel();
        }
    	return m_jpEditor;
    }

	/**
	 * Sets up the pane used when editing the message details
	 *
	 */
	protected JSplitPane createJspSplit()
	{
		JSplitPane jspSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jspSplit.setOneTouchExpandable(true);
		// Extra width goes 75% to the tree and 25% to the actions; growing by 400 pixels adds 300
		// to the tree and 100 to the table.
		jspSplit.setResizeWeight(0.75);
        jspSplit.setDividerSize(20);
		return jspSplit;
	}

	/**
	 * @see com.talnoro.a3.a3GUI.MessageEditorPanel#getDefaultMessageTreeView()
	 */
	@Override
    protected MessageTreeView getDefaultMessageTreeView()
	{
		return new SimpleMessageTreeView();
	}

	@Override
    protected boolean isShowAdvanced()
	{
		// Always true for this panel.
		return true;
	}

	protected FieldActionGroupTable getJtActions()
	{
        if (m_jtActions == null)
        {
            // `m_tableModel` is assigned inside the argument list, so it exists before the cell
            // editor delegate below can read it.
            m_jtActions = new FieldActionGroupTable(
            		m_tableModel = new FieldActionValueTableModel(getTagDataStore()),
            		getTree(),
            		getContextInfo(),
                    new DelegateCellEditor()
                    {
                        @Override
                        public TableCellEditor getCellEditor(int row, int column)
                        {                             
                            // The value column gets a fresh editor built from that row's
                            // `FieldAction`, so each action type can edit its value its own way.
                            if (column == 2) // is a cell editor dependent upon the value, the rest could be static
                            {                                        
                                FieldAction fa = m_tableModel.getFieldActionGroup().get(row);                                        
                                return CellEditorFactory.newInstance(fa, getTagDataStore());                                        
                            }                 
                            
                            // Columns other than 2 get no per-row editor from this delegate.
                            return null;
                        }
                    });
            // The renderer shows one line per value and greys cells that cannot be edited.
            m_jtActions.getColumnModel().getColumn(2).setCellRenderer(new FieldActionValueRenderer(getTagDataStore()));
    		m_jtActions.getColumnModel().getColumn(2).setCellEditor(new TagAwareCellEditor(new ScrollingTagAwareTextField(getTagDataStore())));
    		// Registration is needed for the table's cell tooltips to appear at all.
    		ToolTipManager.sharedInstance().registerComponent(m_jtActions);
            ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
            m_jtActions.getTableHeader().addMouseMotionListener(tips);
            for (int i = 0; i < m_jtActions.getColumnCount(); i++)
            {
                TableColumn col = m_jtActions.getColumnModel().getColumn(i);
                // Header tooltips come from the model; any column past 2 gets null from
                // `getColumnDescription`.
                tips.setToolTip(col, m_tableModel.getColumnDescription(i));
            }
    		
            // Make sure the checkbox column is only large enough to contain the checkbox

            m_jtActions.getColumnModel().getColumn(0).setMaxWidth(26);
            // The enable column is fixed at 26 pixels wide so it just holds the checkbox.
            m_jtActions.getColumnModel().getColumn(0).setResizable(false);

            m_jtActions.getModel().addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                	// Only single-cell updates pass here. `fireTableDataChanged` reports column -1
                	// and is ignored, so reloading the model does not write back. `setValueAt`
                	// fires `fireTableCellUpdated(row, 2)`, which passes.
                	if (e.getColumn() != -1 &&
                		e.getType() == TableModelEvent.UPDATE &&
                		m_tableModel.getEditingNode() instanceof MessageFieldNode)
                	{
                		MessageFieldNode node = m_tableModel.getEditingNode();
						// The edited group is stored on the node, then the message model is told
						// the node changed, so the edit becomes part of the message.
						node.setFieldActionGroup(m_tableModel.getFieldActionGroup());
						//store the settings for the action in the node
						getTree().getMessageModel().nodeUpdated(node);
						
						// The tree view is refreshed only when its model is an
						// `AbstractTableModel`, since only that type offers
						// `fireTableDataChanged`.
						if (getTree().getModel() instanceof AbstractTableModel)
						{
							((AbstractTableModel)getTree().getModel()).fireTableDataChanged();
						}
                	}
                }
            });
        }

		return m_jtActions;
	}

	public void rebuild(boolean showActionPane)
	{
		// True shows the tree beside the action table; false shows the tree alone.
		if (showActionPane)
		{
			buildSplitPanel();
		}
		else
		{
			buildTreeOnlyPanel();
		}
		// Invalidating and then revalidating makes Swing lay out the replaced children again.
		this.invalidate();
		this.revalidate();
	}

	/**
	 * @see com.talnoro.a3.a3GUI.MessageEditorPanel#createNewTree()
	 */
	@Override
	protected MessageTree createNewTree()
	{
		MessageTree tree = super.createNewTree();
		// Gives the tree a fixed key under which its state is redirected.
		tree.setRedirectState("Messaging.tree"); //$NON-NLS-1$

		// Of these callbacks only column selection changes act: they commit any action edit in
		// progress.
		tree.getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			public void columnAdded(TableColumnModelEvent e)
			{
			}

			public void columnMarginChanged(ChangeEvent e)
			{
			}

			public void columnMoved(TableColumnModelEvent e)
			{
			}

			public void columnRemoved(TableColumnModelEvent e)
			{
			}

			public void columnSelectionChanged(ListSelectionEvent e)
			{
                // Try to stop editing the Action cell current editor
                CellEditor currentEditor = getJtActions().getCellEditor();
                if (currentEditor != null)
                {
                    // `stopCellEditing` pushes the typed value through `setValueAt` before focus
                    // moves within the tree.
                    currentEditor.stopCellEditing();
                }
			}
		});

        tree.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                // The cast assumes the tree uses a `DefaultListSelectionModel` and would throw for
                // another model.
                DefaultListSelectionModel model = (DefaultListSelectionModel)e.getSource();
                // An empty selection reports -1 for both bounds and leaves the action table on its
                // current node.
                if (model.getMinSelectionIndex() != -1 || model.getMaxSelectionIndex() != -1)
                {
                    // With several rows selected, the lead row (the one most recently selected)
                    // decides which node's actions are shown.
                    int index = model.getLeadSelectionIndex();
                    MessageFieldNode node = getTree().getNodeAtRow(index);
                    // Try to stop editing the Action cell current editor
                    CellEditor currentEditor = getJtActions().getCellEditor();
                    // Calling `getJtActions` here also creates `m_tableModel` if needed. Stopping
                    // the edit first applies a pending value to the old node's group, not the
                    // newly selected node's group.
                    if (currentEditor != null)
                    {
                        currentEditor.stopCellEditing();
                    }
                    m_tableModel.setEditingNode(node);
                }
            }
        });

        // Whenever the tree's data changes, the selected row's node is loaded again so the action
        // table follows any replaced node.
        tree.getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				if (getTree().getSelectedRow() != -1)
				{
					// This reads `m_tableModel` directly, relying on an earlier `getJtActions`
					// call to have created it.
					MessageFieldNode node = getTree().getNodeAtRow(getTree().getSelectedRow());
					m_tableModel.setEditingNode(node);
				}
			}
		});

		return tree;
	}

    /**
     * Enables or disables saving and restoring of the split pane divider location.
     * @param enabled
     *   true if you want this panel to remember its divider location;
     *   false if you want restoreInternalState and serialiseInternalState
     *   to leave the divider location alone.
     */
    public void setInternalStateSerialisationEnabled( boolean enabled )
    {
    	// Has effect only on later calls to `restoreInternalState` and `serialiseInternalState`.
    	m_internalStateSerialisation = enabled;
    }

    private ComponentStatePersistence getComponentStatePersistence()
    {
        if( this.m_componentStatePersistence == null )
        {
            // Calling `getJtActions` here creates the action table if it does not yet exist, so
            // persisted state always includes it.
            this.m_componentStatePersistence = new ComponentStatePersistence(
                    new SerialisableComponent[]{ this.getToolbar(), this.getTree(), this.getJtActions() }  );
        }

        return this.m_componentStatePersistence;
    }



    /**
     * Handles setting the state of the field action panel.
     */
	public final void restoreInternalState( String state, boolean isPerInstance )
	{
		if(m_internalStateSerialisation && m_pane != null) {
			// With no saved preferences this defaults to not hidden and location -1, and
			// `GeneralGUIUtils` decides what those values mean.
			boolean isKeepHidden = WorkspacePreferences.getInstance().getPreference(KEEP_HIDDEN_PROPERTY, false);
			int location = WorkspacePreferences.getInstance().getPreference(DIVIDER_LOCATION_PROPERTY, -1);
			GeneralGUIUtils.setSplitPaneLocation(m_pane, isKeepHidden, location);
		}

		// Component state is restored whether or not divider handling ran.
		getComponentStatePersistence().restoreState( state );
	}

	public String serialiseInternalState( boolean isPerInstance )
	{
		if(m_internalStateSerialisation && m_pane != null) {
			// The keep-hidden flag is read from the pane itself, because a collapsed pane's
			// divider location alone may not say that it was collapsed.
			boolean isKeepHidden = GeneralGUIUtils.forceGetKeepHidden(m_pane);
			WorkspacePreferences.getInstance().setPreference(KEEP_HIDDEN_PROPERTY, isKeepHidden);
			WorkspacePreferences.getInstance().setPreference(DIVIDER_LOCATION_PROPERTY, m_pane.getDividerLocation());
		}

		// Divider values are written to workspace preferences, while the returned string holds
		// only the component state.
		return getComponentStatePersistence().getSerialisedState();
	}

	/**
	 * A single instance paints every value cell, so each call must set text and every colour
	 * again.
	 */
	private class FieldActionValueRenderer extends ScrollingTagAwareTextField implements TableCellRenderer
	{
        private static final long serialVersionUID = 4669493246808048463L;

        public FieldActionValueRenderer(TagDataStore tagDataStore) {
			super(tagDataStore);
			
			// Removing the borders lets the text fill the cell like a plain label.
			buildTextField();
		}

        protected final void buildTextField()
        {
        	// By default all fields have borders - get rid of it
        	setBorder(BorderFactory.createEmptyBorder());
			getTextComponent().setBorder(BorderFactory.createEmptyBorder());
			getTextComponent().setOpaque(true);
        }

	    public Component getTableCellRendererComponent(
	        JTable table,
	        Object value,
	        boolean isSelected,
	        boolean hasFocus,
	        int row,
	        int column)
	    {
	    	// A null value is shown as an empty cell.
	    	String textValue = "";
	    	if( value != null ) {
	    		textValue = value.toString();
	    	}
	    	
	    	// We're only allowing one line of text for new-line matching.
	    	String displayText = StringUtils.getLine(textValue, 0);
	    	
	    	// Only the first line is shown; a value of "a\nb" displays as "a ..." and is flagged
	    	// as truncated.
	    	boolean textTruncated = false;
	    	if( !displayText.equals(textValue) ) {
	    		textTruncated = true;
	    		displayText += " ..."; //$NON-NLS-1$
	    	}
	    	
	    	setText(displayText);
            
            // Cells that are neither selected nor the anchor cell use table colours; the selected
            // or anchor cell uses selection colours.
            if (!isSelected && (table.getSelectionModel().getAnchorSelectionIndex() != row || table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() != column))
            {
                setBackground(table.getBackground());
                
                // Editable, untruncated cells use normal table colours; others get a darker
                // background, matching the model's refusal to edit multi-line values.
                if(table.isCellEditable(row, column) && !textTruncated) {
        			getTextComponent().setForeground(table.getForeground());
        		    getTextComponent().setBackground(table.getBackground());
                }
                else
                {
        			getTextComponent().setBackground(table.getBackground().darker());
                }
            }
            else
            {
                setBackground(table.getSelectionBackground());
                // `overrideColours` sets the selection background and foreground on the text
                // component together.
                getTextComponent().overrideColours(table.getSelectionBackground(), table.getSelectionForeground());
            }
	        
	        // The same component is returned for every cell, configured for the current one.
	        return this;
	    }
	}
}
