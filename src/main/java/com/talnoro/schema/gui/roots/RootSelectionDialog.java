package com.talnoro.schema.gui.roots;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.SchemaRootUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.tokenizer.TokenizerObject;
import com.talnoro.utils.tokenizer.TokenizerObjectFactory;
import com.talnoro.utils.tokenizer.TokenizerUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 
 * Abstract class implementing the common behaviour for browsing through
 * the schema in order to select roots in ones which are based
 * on the a3.schema preferences settings-
 * 
 */
public abstract class RootSelectionDialog extends GHGenericDialog implements TokenizerObjectFactory, TreeSelectionListener {
	
	private static final Icon ROOT_ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/a3Message.png");
	
	private final RootsModel m_model;
	
	private JTree m_jtRoots;
	private final String m_bannerTitle;
	private final String m_rootName;
	
	/**
	 * Constructor for this class. It should only be called once the user has
	 * chosen a schema to browse.
	 * @param model  the roots model containing the root ids of interest
	 */
	RootSelectionDialog(final String title, final String bannerTitle, final String rootName, final Component parent, String currentRoot, final RootsModel model) {
		super(GeneralGUIUtils.getWindowForParent(parent), title, 0, true);
	
		m_rootName = rootName;
		m_bannerTitle = bannerTitle;
		m_model = model;
		
	}
	
	/**
	 * Selects every child path whose names match all tokens from tokenIndex on; names are compared
	 * case-sensitively, and a matching intermediate node recurses one token deeper.
	 */
	protected void recursivelyMakeSelection(RootSelectionNode parentNode, String[] tokens, int tokenIndex) {
		for (int i=0;i<parentNode.getChildCount();i++) {
			RootSelectionNode child = (RootSelectionNode) parentNode.getChildAt(i);
			// Sibling nodes may share a name, so the loop keeps going after a match and the last
			// full match wins the selection.
			if (child.getName().equals(tokens[tokenIndex])) {
				if (tokenIndex == tokens.length-1) {
					TreePath path = new TreePath(child.getPath());
					getJtRoots().setSelectionPath(path);
				} else {
					recursivelyMakeSelection(child, tokens, tokenIndex+1);
				}
			}
		}
	}
	
	/**
	 * generate the gui
	 */
	protected void buildPanel() {	
		double size[][] = {
				{5, TableLayout.FILL, 5},
				{TableLayout.PREFERRED, 5, TableLayout.FILL}};
		
		JPanel con = new JPanel(new TableLayout(size));		
		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle(m_bannerTitle);
		bannerPanel.setSubtitleVisible(false); 
		JScrollPane pane = new JScrollPane(getJtRoots());
			
		con.add(bannerPanel, "0,0,2,0");
		con.add(pane, "1,2");
				
		getContentPane().add(con, BorderLayout.CENTER);	
	}
	
	public JTree getJtRoots() {
		// Created lazily with a placeholder root so the tree exists for buildPanel before
		// generateTreeModel replaces its model.
		if (m_jtRoots==null) {
			// create the root node for the tree
			RootSelectionNode rootNode = new RootSelectionNode();
			rootNode.setName(m_rootName);
			TreeModel model = new DefaultTreeModel(rootNode);
			m_jtRoots = new JTree(model);
			m_jtRoots.setRootVisible(isRootVisible());
			// Single selection keeps getSelectedRoot to one path.
			m_jtRoots.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			m_jtRoots.setCellRenderer(new RootsRenderer());
			m_jtRoots.addTreeSelectionListener(this);
		}
		
		return m_jtRoots;
	}
	
	/**
	 * @return whether the root node of the tree is shown
	 */
	private boolean isRootVisible() {
		return true;
	}
	
	public String getSelectedRoot() {
		TreePath path = getJtRoots().getSelectionPath();
		if (path==null) {
			return null;
		}
		RootSelectionNode node = (RootSelectionNode)path.getLastPathComponent();
		// Only leaves built by createLeaf hold a root ID; container nodes return null here.
		return (String)node.getUserObject();
	}
	
	@Override
	public TokenizerObject createContainer(String nextToken) {
		RootSelectionNode node = new RootSelectionNode();
		node.setName(nextToken);
		return node;
	}
	
	/**
	 * The leaf's user object is the root ID, which marks it as selectable and is what
	 * getSelectedRoot returns.
	 */
	public TokenizerObject createLeaf(String nextToken, String rootID, String oldRaw) {
		RootSelectionNode node = new RootSelectionNode();
		node.setName(nextToken);
		node.setUserObject(rootID);
		return node;
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = getJtRoots().getSelectionPath();		
		if (path==null) {
			updateOkButton(false);
			return;
		}
		RootSelectionNode node = (RootSelectionNode)path.getLastPathComponent();
		// OK is enabled only for nodes carrying a root ID, never for containers.
		updateOkButton(node.getUserObject()!=null);
	}
	
	/**
	 * Enabled or disable the OK button. Also update whatever tool tips are
	 * required to describe why the button has been enabled / disabled
	 * @param enable
	 */
	protected void updateOkButton(boolean enable) {

		getOKButton().setEnabled(enable);	
		String tooltip = null;		
		// A null tooltip removes any earlier explanation once OK is enabled.
		if (!enable) {
			tooltip = GHMessages.RootSelectionDialog_selectValidRootName;
		}
		getOKButton().setToolTipText(tooltip);
	}
	
	/**
	 * generate the tree model, for use by the GUI. The root node is named
	 * with the root name given to the constructor. Subclasses
	 * should override this method if they want to generate something different 
	 */
	protected void generateTreeModel() {
		
		RootSelectionNode rootNode = new RootSelectionNode();
		rootNode.setName(m_rootName);
	
		Roots roots = m_model.getSchema().getRoots();
		Collection<Root> rootList = m_model.getRoots();
		
		for(Root root : rootList) {
		
			String rootRenderingString = SchemaRootUtils.getRootRenderingString(root);
			
			// Splits each root's display string on the schema's delimiter and adds the missing
			// container and leaf nodes beneath rootNode.
			TokenizerUtils.generateTokenisedStructure(this, rootNode, 
					rootRenderingString, 
					roots.getRootDelimiter(), 
					root.getID(),
					true, null);
		}
		TreeModel model = new DefaultTreeModel(rootNode);
		// Replacing the model clears the selection, which fires valueChanged.
		getJtRoots().setModel(model);
		RootSelectionNode.expandAll(getJtRoots(), rootNode);	
	}		
	
	//------------------------------------------------------------------
	// TreeCellRenderer
	
	private class RootsRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, 							
				final boolean leaf, final int row, final boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			RootSelectionNode node = (RootSelectionNode)value;
			setText(node.getName());		
			
			// Row 0 is the visible top node, which keeps the default icon even when it has no
			// children.
			if (leaf && row != 0) {
				setIcon(ROOT_ICON);
			}			
			
			return this;
		}
	}
}
