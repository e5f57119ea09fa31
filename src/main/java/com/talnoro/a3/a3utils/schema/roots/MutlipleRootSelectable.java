/*
 * Lets the user pick one schema root through a column of combo boxes, one box for each segment
 * level of the root ids, filled from a tree of the roots. The constructor builds the tree, then
 * one model and one combo box per level, then selects the first root and lays out the panel.
 * Changing a box fires itemStateChanged, which calls applySelectedRoot, which rebuilds the
 * preview. buildPreview reads the root back from all boxes with getSelectedRoot, refills each
 * lower box with its parent's children and reselects the entries. m_inhibitApplyRoot is raised
 * during that rebuild so the reselection events do not start another one.
 */
package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.gui.roots.DefaultRootSelectionDialog;
import com.talnoro.schema.gui.roots.RootSelectionDialog;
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
 * This class allows an single root to be selected from multiple combo boxes
 * where each combo box represents a different level of the root id depending
 * on the number of levels. FOr example if root ids are "root/subroot/subsubroot"
 * then combo boxes for root, subroot and subsubroot will be shown.
 *
 */
public class MutlipleRootSelectable extends AbstractPreviewSchemaRootSelectable{

	/**
	 * Identifier returned by getSelectableType.
	 */
	public static final String TYPE = "multiple";

	/**
	 * A combo box for each of root levels.
	 */
	protected MRUComboBox[] m_jcbRootNames = null;

	/**
	 * A list of models that represent the options displayed
	 * for each combo box.
	 */
	protected MRUBrowseComboBoxModel[] m_models = null;

	/**
	 * The delimiter used to split root id parts
	 */
	private final String m_delim;

	/**
	 * Tree of all roots whose top node has an empty segment id; its children are the first-level
	 * segments.
	 */
	private final SchemaRootNode m_schemaRootNode;
	/**
	 * Largest number of delimiter-split parts in any root id, at least 1; sets how many boxes and
	 * models exist.
	 */
	private final int m_levels;

	/**
	 * True while buildPreview resets the boxes, so itemStateChanged ignores the selection events
	 * this causes.
	 */
	private boolean m_inhibitApplyRoot = false;



	public MutlipleRootSelectable(SchemaProvider schemaProvider, MessageFieldNodeSettings settings, MRUHistorySource historySource,
			TagDataStore tagDataStore, Schema schema, AbstractPreviewSchemaRootSelectable.AbstractBuilder builder, TabFactory tabFactory) {
		super(schemaProvider, settings, historySource, tagDataStore, schema, builder, tabFactory);

		m_delim = m_schema.getRootsChild().getRootDelimiter();
		m_levels = SchemaRootUtils.getMaxLevels(m_schema);
		m_schemaRootNode = SchemaRootUtils.constructSchemaRootTree(m_schema);
		// Both arrays must exist before createRootComboBox, which reads and fills m_models at the
		// same index.
		m_jcbRootNames = new MRUComboBox[m_levels];
		m_models = new MRUBrowseComboBoxModel[m_levels];

		for (int i = 0, n = m_levels ; i < n ; i++){
			m_jcbRootNames[i] = createRootComboBox(i);
		}

		// Runs before buildPanel, so the boxes already hold the first root's segments when they
		// are laid out.
		setSelectedRoot(getFirstRoot());

		buildPanel();
	}

	@Override
	protected String getFirstRoot() {
		String firstRoot = null;

		// Clearing a model keeps its last entry, so more than one entry is needed for a real first
		// root; otherwise the result is null.
		ComboBoxModel model = m_jcbRootNames[0].getModel();

		if (model.getSize() > 1){
			firstRoot = (String)model.getElementAt(0);
		}

		return firstRoot;
	}


	@Override
	protected final void buildPanel() {
		buildPreview(m_jpPreviewPanel);

		double[][] roots = new double[2][];
		roots[0] = new double[]{TableLayout.FILL};

		// Rows alternate a box and a 5-pixel gap, then a filling preview row. With three levels
		// the rows are PREFERRED,5,PREFERRED,5,PREFERRED,5,FILL, with boxes in rows 0, 2 and 4 and
		// the preview in row 6.
		roots[1] = new double[m_levels * 2 + 1];
		for (int i = 0 ; i < m_levels ; i++){
			roots[1][2 * i] = TableLayout.PREFERRED;
			roots[1][2 * i + 1] = 5;
		}
		roots[1][2 * m_levels] = TableLayout.FILL;

		setLayout(new TableLayout(roots));

		for (int i = 0 ; i < m_levels ; i++){
			// The constraint is "column,row", so every box goes in column 0 at its even row.
			add(m_jcbRootNames[i], "0," + Integer.toString(2 * i));
		}
		add(getPreviewPanel(), "0," + Integer.toString(2 * m_levels));
	}

	@Override
	protected void buildPreview(JComponent preview) {
		// The setSelectedItem calls below fire item events; without this flag each event would
		// call applySelectedRoot and so buildPreview again.
		m_inhibitApplyRoot = true;

		preview.removeAll();

		// Read before the boxes are refilled, since refilling changes their models.
		String selectedRoot = getSelectedRoot();

		setRootComboBoxes(selectedRoot);

		setSelectedRoot(selectedRoot, preview, getSettings());

		m_inhibitApplyRoot = false;
	}


	/**
	 * Obtains a combo box for a specific level.
	 *
	 * @param level is the level to obtain for.
	 * @return a combo box for a specific level.
	 */
	protected MRUComboBox getJcbRootName(int level) {
		MRUComboBox jcbRootName = null;

		// Level is 1-based here while the arrays are 0-based, and out-of-range levels give null.
		// Each call rebuilds the box at that level and replaces the stored one.
		if ( (level > 0) && (level <= m_jcbRootNames.length) ) {

			m_jcbRootNames[level - 1] = createRootComboBox(level - 1);
			jcbRootName = m_jcbRootNames[level - 1];
		}

		return jcbRootName;
	}


	protected MRUComboBox createRootComboBox(int index) {

		MRUBrowseComboBox jcbRootName = null;

		String showAll = null;

		int maxRoots = 0;
		// A model is created once per level; later calls reuse it and only repopulate it.
		if (m_models[index] == null){
			if (m_levels == 1){
				// With one level there is a single box showing up to 6 entries plus a "Show
				// All..." entry. With several levels only the top box gets "Show All...", and each
				// box's size is the most segments any node has at that level.
				maxRoots = 6;
				showAll = "Show All...";
			}
			else if (index == 0){
				maxRoots = SchemaRootUtils.getMaxSegmentsAtLevel(m_schemaRootNode, index + 1);
				showAll = "Show All...";
			}
			else{
				maxRoots = SchemaRootUtils.getMaxSegmentsAtLevel(m_schemaRootNode, index + 1);
			}
			m_models[index] = new MRUBrowseComboBoxModel("mru.list.roots." + index,
					getHistorySource(),
					maxRoots,
					showAll);

			// Removes every entry except the last one.
			for (int i = m_models[index].getSize() - 2; i >= 0 ; i--){
				m_models[index].removeElementAt(i);
			}
		}
		if (m_levels == 1){
			populateRootsModel(m_models[index]);
		}
		else{
			populateRootsModel(m_schemaRootNode, index);
		}

		// The RootBrowser lets the box open the root selection dialog.
		jcbRootName = new MRUBrowseComboBox (m_models[index], new RootBrowser());

		jcbRootName.addItemListener(this);
		jcbRootName.setRenderer(createRenderer());
		jcbRootName.setEditor(createRootEditor());
		ToolTipManager.sharedInstance().registerComponent(jcbRootName);

		return jcbRootName;
	}


	/**
	 * Populates the model of the combo box at the given level with the
	 * children of the given node.
	 */
	protected void populateRootsModel(SchemaRootNode rootNode, int index) {

		// Keeps only the last entry, then adds one display string per child of rootNode, from the
		// last child to the first. A leaf shows its name if it has one, plus " (metaInfo)" when
		// that differs; for example, name "Orders" with meta info "v2" shows "Orders (v2)".
		if (m_models[index] != null){
			for (int i = m_models[index].getSize() - 2; i >= 0 ; i--){
				m_models[index].removeElementAt(i);
			}

			if (rootNode != null){
				// At level 1 this is the node's child count. A node with no children gives 0 and,
				// like a null node, leaves a single " " entry.
				int maxRoots = SchemaRootUtils.getMaxSegmentsAtLevel(rootNode, 1);
				if (maxRoots > 0){
					for (int i = maxRoots - 1 ; i >= 0 ; i--){

						SchemaRootNode childNode = (SchemaRootNode)rootNode.getChild(i);
						String display = childNode.getSegmentId();
						if (childNode.isLeaf()){
							String name = childNode.getName();
							if (name != null){
								display = name;
							}
							String metaInfo = childNode.getMetaInfo();
							if (!display.equals(metaInfo) && (metaInfo != null)){
								display = display + " (" + metaInfo + ")";
							}
						}
						m_models[index].addElement(display);
					}
				}
				else{
					m_models[index].addElement(" ");
				}
			}
			else{
				m_models[index].addElement(" ");
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);

		int n = m_jcbRootNames.length;
		for(int i = 0 ; i < n ; i++){
			// Each level box follows the panel's enabled state.
			m_jcbRootNames[i].setEnabled(enabled);
		}
	}

	@Override
	public boolean isRootSelected() {
		boolean isSelected = true;

		int n = m_jcbRootNames.length;

		for(int i = 0 ; i < n ; i++){
			// Any non-null item counts as selected, including the blank " " entry.
			if (m_jcbRootNames[i].getSelectedItem() == null){
				isSelected = false;
				break;
			}
		}

		return isSelected;
	}

	@Override
	public void setSelectedRoot(String root) {
		String selectedRoot = getSelectedRoot();
		// When root already matches the boxes' current selection, the boxes are left as they are
		// and only the tooltips and preview are refreshed.
		if ( (selectedRoot != null) && selectedRoot.equals(root)){
			applySelectedRoot(root);
		}
		else if ( (root != null) && root.equals (selectedRoot) ){
			applySelectedRoot(root);
		}
		else{
			// Otherwise the boxes are set to root's segments first, so the preview that
			// applySelectedRoot builds reads the new root back.
			setRootComboBoxes(root);
			applySelectedRoot(root);
		}
	}

	/**
	 * Set combo box values to the root values for the selected root. Selected
	 * root id is split based on delimiters and an entry is populated for each
	 * line in a separate combo box.
	 *
	 * @param root is the root id to select.
	 */
	private void setRootComboBoxes(String root) {
		// One node per matched segment, top level first. The array is shorter than m_levels when
		// the root is shallower or does not match.
		SchemaRootNode[] rootNodes= SchemaRootUtils.getSchemaRootNodesForRoot(root, m_schemaRootNode, m_delim);

		for (int i = 0, n = m_levels ; i < n ; i++){

			// Uses the same display form as populateRootsModel, so setSelectedItem matches a model
			// entry and getSelectedRoot can parse it back.
			String display = "";

			if (i < rootNodes.length){
				display = rootNodes[i].getSegmentId();

				if (rootNodes[i].isLeaf()){
					String name = rootNodes[i].getName();
					if (name != null){
						display = name;
					}
					String metaInfo = rootNodes[i].getMetaInfo();
					if ( (metaInfo != null) && !metaInfo.equals(display)){
						display = display + " (" + metaInfo + ")";
					}
				}
			}

			if (m_levels > 1){
				// Each box lists the siblings of its matched node. For "a/b/c", box 0 lists the
				// tree's top nodes, box 1 the children of a and box 2 the children of b. A deeper
				// level with no match gets a null parent and so a single " " entry.
				SchemaRootNode parentNode = (i == 0) ? m_schemaRootNode : null;

				if ( (i < rootNodes.length) && (rootNodes[i] != null)){
					parentNode = (SchemaRootNode)rootNodes[i].getParent();
				}
				populateRootsModel(parentNode, i);
			}
			else{
				// With one level the model was filled in createRootComboBox; the display is added
				// here so it can be selected.
				m_models[i].addElement(display);
			}

			m_jcbRootNames[i].setModel(m_models[i]);
			m_jcbRootNames[i].setSelectedItem(display);
		}
	}

	@Override
	public String getSelectedRoot() {

		StringBuffer buff = new StringBuffer();
		// With delimiter "/" and boxes "a", "b", "Orders (v2)", the walk appends "a/", then
		// "a/b/", then the leaf's segment id rather than its shown name, giving for example
		// "a/b/c".
		SchemaRootNode currentNode = m_schemaRootNode;

		boolean foundRoot = false;

		for (int iLevel = 1, n = m_jcbRootNames.length ; iLevel <= n  ; iLevel++){

			// Turns the level selections back into a root id by walking the tree. An item matches
			// a child either by its segment id or by a leaf's name, alone or in the "name (metaInfo)"
			// display form. The walk stops at the first leaf reached.
			String item = (String)m_jcbRootNames[iLevel - 1].getSelectedItem();

			SchemaRootNode childNode = null;

			boolean foundSegment = false;

			// Null or blank items skip matching and fall through to the default below.
			if ( (item != null) && (item.trim().length() > 0) ){

				for (int iNode = 0, m = currentNode.getChildCount() ; iNode < m ; iNode++){

					childNode = (SchemaRootNode)currentNode.getChild(iNode);

					String segmentId = childNode.getSegmentId();
					String name = childNode.getName() == null ? segmentId : childNode.getName();

					if (item.equals(segmentId)){
						foundSegment = true;
						if (childNode.isLeaf()){
							buff.append(segmentId);
							currentNode = null;
							foundRoot = true;
						}
						else{
							buff.append(segmentId + m_delim);
							currentNode = childNode;
						}
						break;
					}

					else if ( (name != null) && (item.startsWith(name)) ){

						String metaInfo = childNode.getMetaInfo();

						if ( (childNode.isLeaf() && item.equals(name))
								|| ( (metaInfo != null) && item.substring(name.length()).equals(" (" + metaInfo + ")"))){
							buff.append(segmentId);
							currentNode = null;
							foundRoot = true;
							foundSegment = true;
							break;
						}
					}
				}

				if (foundRoot){
					break;
				}
			}

			if (!foundSegment){
				// From the second level on, an unmatched box takes the current node's first child,
				// so a partial selection still yields a full path; reaching a leaf there ends the
				// walk.
				if ( (iLevel > 1) && (currentNode != null) && (currentNode.getChildCount() > 0)){
					childNode = (SchemaRootNode)currentNode.getChild(0);
					String segmentId = childNode.getSegmentId();
					if (childNode.isLeaf()){
						currentNode = null;
						buff.append(segmentId);
						break;
					}
					else{
						buff.append(segmentId + m_delim);
						currentNode = childNode;
					}
				}
			}
		}

		return buff.toString();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

		// Only SELECTED events are handled, so a change applies once and not again for the
		// deselected item.
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			String root = (String) e.getItem();
			// The "Show All..." entry is passed on as null, which sets the no-roots tooltip in
			// applySelectedRoot.
			if ("Show All...".equals(root)) {
				root = null;
			}

			if (!m_inhibitApplyRoot){
				applySelectedRoot(root);
			}
		}
	}

	@Override
	protected void applySelectedRoot(String root) {
		String tooltipText = null;

		// A null root sets the no-roots tooltip on every box; any other root clears it.
		if (root == null) {
			tooltipText = SchemaUtils.getNoRootsDefinedToolTip(getSchema());
		}

		for (int i = 0, n = m_levels ; i < n ; i++){
			m_jcbRootNames[i].setToolTipText(tooltipText);
		}

		// The preview is rebuilt from the boxes' current selection, not from root.
		buildPreview(m_jpPreviewPanel);

	}

	private class RootBrowser implements ComboBrowser {

		@Override
		public Object getBrowserItem(Object currentSelection, Component parent) {
			// The dialog opens on the root the boxes currently show.
			RootSelectionDialog dialog = new DefaultRootSelectionDialog(
					parent,
					getSelectedRoot(),
					getSchema(),
					getBrowserTitle(),
					getBrowserDescription(),
					getBrowserRootName() );
			GeneralGUIUtils.centreOnScreen(dialog);

			dialog.setVisible(true);

			// On confirm the chosen root is set on the boxes and applied. In both cases the combo
			// gets box 0's current item as the browsed value.
			if (!dialog.wasCancelled()) {
				String selectedRoot = dialog.getSelectedRoot();
				setSelectedRoot(selectedRoot);
				applySelectedRoot(selectedRoot);
				return m_jcbRootNames[0].getSelectedItem();
			}
			else {
				// Clears the flag so later selection events reach applySelectedRoot again.
				m_inhibitApplyRoot = false;
				return m_jcbRootNames[0].getSelectedItem();
			}
		}
	}


	@Override
	public String getSelectableType() {
		return TYPE;
	}

}
