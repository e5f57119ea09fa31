/*
 * Lets the user pick a schema root whose id is a delimited path, using one non-editable combo box
 * per path level stacked above a preview panel. The constructor builds a tree of path segments
 * from the roots model, creates one combo per level, selects a first root and lays out the panel.
 * A combo selection reaches itemStateChanged, which calls applySelectedRoot. That resets the
 * tooltips and calls buildPreview, which reads the path back from the combos through
 * getSelectedRoot, refills each level from the chosen parent node and redraws the preview. The
 * shared m_inhibitApplyRoot flag is raised while buildPreview changes combo selections, so the
 * item events this causes do not call applySelectedRoot again.
 */
package com.talnoro.schema.roots;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.gui.roots.DefaultRootSelectionDialog;
import com.talnoro.schema.gui.roots.RootSelectionDialog;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.ComboBrowser;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Root selection for roots with delimited paths, using one combo box per level of the path.
 */
class MutlipleRootSelectable extends AbstractPreviewSchemaRootSelectable {
	
	/**
	 * One combo per path level, with index 0 the topmost segment; m_models holds the matching
	 * model at the same index.
	 */
	private MRUComboBox[] m_jcbRootNames = null;
	private MRUBrowseComboBoxModel[] m_models = null;
	private final String m_delim;
	private final SchemaRootNode m_schemaRootNode;
	private final int m_levels;
	/**
	 * Raised by buildPreview while it rewrites combo selections, so the item events fired by those
	 * changes do not re-enter applySelectedRoot and rebuild the preview recursively.
	 */
	private boolean m_inhibitApplyRoot = false;
	

	/**
	 * The arrays must exist before createRootComboBox runs because it stores each level's model in
	 * m_models. getFirstRoot reads combo 0, so the first root can only be chosen after the loop,
	 * and the panel is laid out last.
	 */
	MutlipleRootSelectable(final SchemaProvider schemaProvider, final MessageFieldNodeSettings settings, final MRUHistorySource historySource, 
			final TagDataStore tagStorage, final RootsModel model, final AbstractBuilder builder, final TabFactory tabFactory) {
		super(schemaProvider, settings, historySource, tagStorage, model, builder, tabFactory);
		// Create one combo box per level of the configured roots
		this.m_delim = model.getSchema().getRoots().getRootDelimiter();
		m_levels = SchemaRootUtils.getMaxLevels(model);
		m_schemaRootNode = SchemaRootUtils.constructSchemaRootTree(model);
		this.m_jcbRootNames = new MRUComboBox[ m_levels ];
		this.m_models = new MRUBrowseComboBoxModel[ m_levels ];
		for (int i = 0, n = m_levels; i < n; i++) {
			m_jcbRootNames[i] = createRootComboBox(i);
		}
		setSelectedRoot(getFirstRoot());
		buildPanel();
	}
	
	@Override
	protected String getFirstRoot() {
		final ComboBoxModel model = m_jcbRootNames[0].getModel();
		if (model.getSize() <= 1) {
			return null;
		} else {
			return (String)model.getElementAt(0);
		}
	}
	
	@Override
	protected final void buildPanel() {
		
		buildPreview(m_jpPreviewPanel);
		
		final double[][] ds = new double[2][];
		ds[0] = new double[] { TableLayout.FILL };
		 
		// Rows alternate a preferred-height combo row and a 5-pixel gap for each level, then one
		// FILL row for the preview; with two levels the rows are PREFERRED, 5, PREFERRED, 5, FILL,
		// which puts the combos at rows 0 and 2 and the preview at row 4.
		ds[1] = new double[m_levels * 2 + 1];
		for (int i = 0; i < m_levels; i++) {
			ds[1][2 * i] = TableLayout.PREFERRED;
			ds[1][2 * i + 1] = 5;
		}
		ds[1][2 * m_levels] = TableLayout.FILL;

		setLayout(new TableLayout(ds));
		
		for (int i = 0; i < m_levels; i++) {
			add(m_jcbRootNames[i], "0," + Integer.toString(2 * i));
		}
		
		add(getPreviewPanel(), "0," + Integer.toString(2 * m_levels));
	}
		
	@Override
	protected void buildPreview(final JComponent preview) {
		m_inhibitApplyRoot = true;
		preview.removeAll();
		// The path is read from the combos first, then the combos are repopulated to match it, so
		// deeper levels list the children of the chosen parent.
		final String rootId = getSelectedRoot();
		setRootComboBoxes(rootId);
		setSelectedRoot(rootId, preview, getSettings());
		m_inhibitApplyRoot = false;
	}
	
	private MRUComboBox createRootComboBox(final int index) {
		
		MRUBrowseComboBox jcbRootName = null;

		if (m_models[index] == null) {
			// Initialise the model for this level
			int maxRoots = 0;
			String showAll = null;
			// A single level is capped at MAX_ROOTS_SHOWN and gets a show-all entry. With several
			// levels, each model is sized to the widest fan-out at its level, and only the top
			// level offers show-all.
			if (m_levels == 1) { // Only a single level of roots
				maxRoots = MAX_ROOTS_SHOWN;
				showAll = SHOW_ALL_ITEM_NAME;
			} else if (index == 0) {  // Highest level of drill down
				maxRoots = SchemaRootUtils.getMaxSegmentsAtLevel(m_schemaRootNode, index + 1);
				showAll = SHOW_ALL_ITEM_NAME;
			} else {
				maxRoots = SchemaRootUtils.getMaxSegmentsAtLevel(m_schemaRootNode, index + 1);
				showAll = null; 
			}
			
			m_models[index] = new MRUBrowseComboBoxModel("mru.list.roots." + index, getHistorySource(), maxRoots, showAll);
			// Removes every entry except the last, so the model keeps only its final entry before
			// roots are added.
			for (int i = m_models[index].getSize() - 2; i >= 0; i--) {
				m_models[index].removeElementAt(i);
			}
		}

		if (m_levels == 1) {
			// Top level is set to schema root nodes
			populateRootsModel(m_models[index]);
		} else {
			// Every level starts with the base node's top-level children; setRootComboBoxes later
			// refills deeper levels from the selected parent.
			populateRootsModel(m_schemaRootNode, index);
		}

		// RootBrowser serves the combo's browse action, and the item listener routes selections to
		// itemStateChanged.
		jcbRootName = new MRUBrowseComboBox(m_models[index], new RootBrowser());
		jcbRootName.setEditable(false);
		jcbRootName.addItemListener(this);
		jcbRootName.setRenderer(createRenderer());
		ToolTipManager.sharedInstance().registerComponent(jcbRootName);

		return jcbRootName;
	}
	
	private void populateRootsModel(final SchemaRootNode rootNode, final int index) {
		// Add all first level schema root nodes of rootNode
		if (m_models[index] != null) {
			// Remove all but the last element
			for (int i = m_models[index].getSize() - 2; i >= 0; i--) {
				m_models[index].removeElementAt(i);
			}
			if (rootNode != null) {
				// At level 1 this yields the node's child count. A node without children yields 0,
				// because getMaxSegmentsAtLevel's loop never runs when getMaxLevels is 1.
				final int maxRoots = SchemaRootUtils.getMaxSegmentsAtLevel(rootNode, 1);
				if (maxRoots > 0) {
					for (int i = maxRoots - 1; i >= 0; i--) {
						final SchemaRootNode childNode = rootNode.getChild(i);
						// An inner node shows its segment id. A leaf shows its root name when one
						// is set, with the meta type appended unless it equals the name; for
						// example, name Order with meta type message gives Order (message).
						String display = childNode.getSegmentId();
						if (childNode.isLeaf()) {
							final String name = childNode.getName();
							if (name != null) {
								display = name;
							}
							final String metaInfo = childNode.getMetaType();
							if (!display.equals(metaInfo) && metaInfo != null) {
								display += " (" + metaInfo + ")";
							}
						}
						m_models[index].addElement(display);
					}
				} else {
					// A single space keeps the combo from being empty, while getSelectedRoot,
					// which trims items, still treats it as no selection.
					m_models[index].addElement(" ");  // Non-empty string
				}
			} else {
				m_models[index].addElement(" ");  // Non-empty string
			}
		}
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0, n = m_jcbRootNames.length; i < n; i++) {
			m_jcbRootNames[i].setEnabled(enabled);
		}
	}
	
	@Override
	public boolean isRootSelected() {
		// getSelectedRoot returns an empty string rather than null when nothing matches, so a
		// length check is enough here.
		if (getSelectedRoot().length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setSelectedRoot(final String root) {
		
		final String selectedRoot = getSelectedRoot();
		
		// The two equality tests in either order cover a null on one side. When the root already
		// matches the combos, only the tooltips and preview are refreshed; otherwise the combos
		// are rebuilt first.
		if (selectedRoot != null && selectedRoot.equals(root)) {
			// Root unchanged
			applySelectedRoot(root);
			
		} else if (root != null && root.equals(selectedRoot)) {
			// Root unchanged
			applySelectedRoot(root);
			
		} else {
			// Create the appropriate combo boxes according to the string supplied
			
			setRootComboBoxes(root);
			 
			applySelectedRoot(root);
		}
	}
	
 	private void setRootComboBoxes(final String root) {
		// Nodes along the path, shallowest first; the array may be shorter than m_levels, and
		// levels past its end show an empty string.
		final SchemaRootNode[] rootNodes = SchemaRootUtils.getSchemaRootNodesForRoot(root, m_schemaRootNode, m_delim);
		for (int i = 0, n = m_levels; i < n; i++) {
			// Built in the same format as populateRootsModel, so that setSelectedItem finds the
			// matching entry.
			String display = "";
			if (i < rootNodes.length) {
				display = rootNodes[i].getSegmentId();
				if (rootNodes[i].isLeaf()) {
					final String name = rootNodes[i].getName();
					if (name != null) {
						display = name;
					}
					final String metaInfo = rootNodes[i].getMetaType();
					if (metaInfo != null && !metaInfo.equals(display)) {
						display += " (" + metaInfo + ")";
					}
				}
			}
			if (m_levels > 1) {
				// Level 0 lists the base node's children, and a deeper level off the path gets a
				// null parent and so only the blank placeholder. For example, with delimiter / and
				// three levels, root A/B fills level 0 from the base and level 1 from A, and
				// leaves level 2 blank.
				SchemaRootNode parentNode = (i == 0) ? m_schemaRootNode : null;
				if (i < rootNodes.length && rootNodes[i] != null) {
					parentNode = rootNodes[i].getParent();
				}
				populateRootsModel(parentNode, i);
			} else {
				// With one level there is no tree to refill from, so the display text is added to
				// the model so that it can be selected.
				m_models[i].addElement(display);   // Will just be single roots
			}
			m_jcbRootNames[i].setModel(m_models[i]);
			m_jcbRootNames[i].setSelectedItem(display);
		}
	}
	
	/**
	 * Walks down the tree and matches each combo's text either to a segment id or to a leaf's
	 * name, alone or in its "name (metaType)" form. Levels left unmatched below the top fall back to the first child, so
	 * the result may be a partial path. An empty string, rather than null, is returned when
	 * nothing matches.
	 */
	@Override
	public String getSelectedRoot() {
		final StringBuffer buff = new StringBuffer();
		SchemaRootNode currentNode = m_schemaRootNode;
		boolean foundRoot = false;
		for (int iLevel = 1, n = m_jcbRootNames.length; iLevel <= n; iLevel++) {
			boolean foundSegment = false;
			final String item = (String)m_jcbRootNames[iLevel - 1].getSelectedItem();
			if (item != null && item.trim().length() > 0) {
							
				for (int iNode = 0, m = currentNode.getChildCount(); iNode < m; iNode++) {
					final SchemaRootNode childNode = currentNode.getChild(iNode);
					final String segmentId = childNode.getSegmentId();
					String name = childNode.getName();
					if (name == null) {
						name = segmentId;
					}
					if (item.equals(segmentId)) {
						foundSegment = true;
						
						if (childNode.isLeaf()) {
							buff.append(segmentId);
							currentNode = null;
							foundRoot = true;
							
						} else {
							buff.append(segmentId + m_delim);
							currentNode = childNode;
						}
						break;
						
					} else if (name != null && item.startsWith(name)) {
						final String metaInfo = childNode.getMetaType();
						if ((childNode.isLeaf() && item.equals(name))
								|| (metaInfo != null && item.substring(name.length()).equals(" (" + metaInfo + ")"))) {
							buff.append(segmentId);
							currentNode = null;
							foundRoot = true;
							foundSegment = true;
							break;
						}
					}
				}
				
				// A leaf ends the path, so deeper combos are ignored.
				if (foundRoot) {
					break;
				}
			}
			
			// For example, with delimiter /, combos showing A and a blank, where A has leaf
			// children X then Y: level 1 yields A/ and the fallback then yields A/X.
			if (!foundSegment && iLevel > 1 && currentNode != null && currentNode.getChildCount() > 0) {
				final SchemaRootNode childNode = currentNode.getChild(0);
				final String segmentId = childNode.getSegmentId(); 
				if (childNode.isLeaf()) {
					currentNode = null;
					buff.append(segmentId);
					break;
				} else {
					buff.append(segmentId + m_delim);
					currentNode = childNode;
				}
			}
		}
		
		return buff.toString();
	}
	
	@Override
	public void itemStateChanged(final ItemEvent e) {
		// Deselection events are ignored, and the show-all entry maps to a null root.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String root = (String)e.getItem();
			if (SHOW_ALL_ITEM_NAME.equals(root)) {
				root = null;
			}
			if (!m_inhibitApplyRoot) {
				applySelectedRoot(root);
			}
		}
	}
	
	@Override
	protected void applySelectedRoot(final String root) {
		// A null root puts the schema's no-roots tooltip on every combo; any other root clears the
		// tooltips.
		String tooltipText = null;
		if(root == null) {
			tooltipText = SchemaUtils.getNoRootsDefinedToolTip(getRootsModel().getSchema());
		}
		
		for (int i = 0, n = m_levels; i < n; i++) {
			m_jcbRootNames[i].setToolTipText(tooltipText);
		}
		
		// The preview is rebuilt from the combos' current path, not from the root argument.
		buildPreview(m_jpPreviewPanel);
	}
		
	/** 
	 * Opens a root selection dialog to browse for a root.
	 */
	private class RootBrowser implements ComboBrowser {

		public Object getBrowserItem(final Object currentSelection, final Component parent) {
			
			// Reads the dialog's outcome as soon as setVisible returns. An accepted root is pushed
			// into the combos and applied, and in either case the top combo's item is returned as
			// the browse result.
			final RootSelectionDialog dialog = new DefaultRootSelectionDialog(
					parent, MutlipleRootSelectable.this.getSelectedRoot(), getRootsModel(), getBrowserTitle(),
					getBrowserDescription(), getBrowserRootName());
			GeneralGUIUtils.centreOnScreen(dialog);
			dialog.setVisible(true);
			
			if (!dialog.wasCancelled()) {
				final String selectedRoot = dialog.getSelectedRoot();
				setSelectedRoot(selectedRoot);
				applySelectedRoot(selectedRoot);
				return m_jcbRootNames[0].getSelectedItem();
			} else {
				// On cancel the inhibit flag is cleared so that later combo selections apply
				// again.
				m_inhibitApplyRoot = false;
				return m_jcbRootNames[0].getSelectedItem(); 
			}
		}
	}
	
}
