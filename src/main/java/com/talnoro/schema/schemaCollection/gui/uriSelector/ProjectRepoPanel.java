/*
 * Lets the user pick a schema directory and the file extensions to look for in it, as one of the
 * selectable source panels built on FileSchemaPanel. The panel lays out a directory field, a
 * browse button that opens a directories-only chooser, and an extensions combo box filled with a
 * "new" entry plus the default extensions. Choosing the "new" entry opens a modal dialog where a
 * comma-separated extension list is typed, and the result becomes the combo's selection. The
 * default extension list must hold at least one entry, since its first element is used as the
 * initial selection, the MRU key suffix and the blank fallback.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

class ProjectRepoPanel extends FileSchemaPanel {

	private static final String DIRECTORY_MRU_ID = "schemaDirectoryMRU"; //$NON-NLS-1$
	private static final String DIRECTORY=GHMessages.ProjectRepoPanel_directory;
	private static final String NEW=GHMessages.ProjectRepoPanel_new;

	private JComboBox m_extensionsCB;


	ProjectRepoPanel(TagSupport support, List<String> defaultExtensions, MRUHistorySource mruSource) {
		super(support, defaultExtensions, mruSource);

		X_build();
	}

	/**
	 * TableLayout uses -2 for preferred size and -1 for fill, so the directory field stretches
	 * between the label and the browse button. The extensions row spans all five columns, and a
	 * fixed 40-pixel last row pads the bottom.
	 */
	private void X_build() {
		setLayout( new TableLayout(new double[][] {
			{-2,5,-1,5,-2},
			{-2,5,-2,40}
		}));
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		add(new JLabel(DIRECTORY), "0,0");
        add(getURLTF(),"2,0");
        add(buildBrowseBT(),"4,0");

        add(X_buildExtensionsPanel(),"0,2,4,2");
	}

	private JPanel X_buildExtensionsPanel(){
		final JPanel ret = new JPanel();
		ret.setLayout(new TableLayout(new double[][]{{-2,5,-2},{-2}}));
		ret.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		ret.add(new JLabel(GHMessages.ProjectRepoPanel_extensions), "0,0");
		ret.add(getExtensionsCB(), "2,0");
		return ret;

	}

    @Override
	protected GHFileChooser createFileChooser(){
    	final GHFileChooser directoryChooser = new GHFileChooser();

    	directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	directoryChooser.setAcceptAllFileFilterUsed(false);
    	directoryChooser.addChoosableFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}

			@Override
			public String getDescription() {
				return DIRECTORY;
			}
		});

		return directoryChooser;
	}

	@Override
	public String getPanelName() {
		return DIRECTORY;
	}

	/**
	 * Creates the combo lazily, so layout and saveState share one instance. With an MRU source,
	 * history is stored under a key made from the directory MRU id plus the first default
	 * extension and is limited to 10 entries. Without one, a plain combo is sized to five times
	 * its preferred height in width.
	 */
	private JComboBox getExtensionsCB(){

		if(m_extensionsCB == null){


			if (getMruSource()!=null){
				m_extensionsCB = new MRUExtensionsComboBox(new MRUComboBoxModel(DIRECTORY_MRU_ID+getDefaultExtensions().get(0), getMruSource(), 10));
			} else {
				m_extensionsCB = new JComboBox();
				m_extensionsCB.setPreferredSize(new Dimension(m_extensionsCB.getPreferredSize().height * 5, m_extensionsCB.getPreferredSize().height));
			 }

			// The "new" entry is added first, so it is listed before the extensions, but the first
			// default extension is still what starts selected.
			m_extensionsCB.addItem(NEW);
			for (String ext : getDefaultExtensions()){
				m_extensionsCB.addItem(ext);
			}

			m_extensionsCB.setSelectedItem(getDefaultExtensions().get(0));
		}

		return m_extensionsCB;

	}

	@Override
	public void saveState(Config settings){
		super.saveState(settings);

		String extensions = (String)getExtensionsCB().getSelectedItem();
		if(StringUtils.isBlank(extensions)) extensions = getDefaultExtensions().get(0);
	}

	/**
	 * Combo that replaces its renderer and intercepts selection of the "new" entry, so that entry
	 * never becomes the selected value.
	 */
	private class MRUExtensionsComboBox extends MRUComboBox{

		private static final String NEW_ICON = "com/talnoro/ghTester/images/edit.png"; //$NON-NLS-1$

		public MRUExtensionsComboBox(MRUComboBoxModel model) {
			super(model);
			this.setEditable(false);
		}

		@Override
		public void setRenderer(ListCellRenderer aRenderer) {
			super.setRenderer(new NewCellRenderer(aRenderer));
		}

		@Override
		public void setSelectedItem(Object anObject) {

    		if (anObject != null && anObject.toString().equals(NEW)){


    			ExtensionListDialog extensionListDialog = new ExtensionListDialog(ProjectRepoPanel.this, getSelectedItem().toString());
    			GeneralGUIUtils.centreOnParent(extensionListDialog, SwingUtilities.windowForComponent(ProjectRepoPanel.this));
    			extensionListDialog.setVisible(true);
    			if (!extensionListDialog.wasCancelled()){
    				String value = extensionListDialog.getName();
    				Object selectedItem=this.getSelectedItem();
    				if (value != null){
    					addItem(value);
    					// If the entered list equals the current selection, the model is set
    					// directly and deselect, select and action events are fired by hand. This
    					// way listeners still see a choice being made even though the value did
    					// not change.
    					if (selectedItem != null && selectedItem.equals(value)) {
    						getModel().setSelectedItem(value);
    						fireItemStateChanged( new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, value, ItemEvent.DESELECTED));
    						fireItemStateChanged( new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, value, ItemEvent.SELECTED));
    						fireActionEvent();
    					}else{
    						super.setSelectedItem(value);
    					}

    				}else {
    					getModel().setSelectedItem(selectedItem);
    					fireActionEvent();
    				}
    			}

    		}else {
    			super.setSelectedItem(anObject);
    		}
		}

		/**
		 * Draws the "new" entry itself with an icon and a tooltip, and passes every other value to
		 * the wrapped renderer.
		 */
		public class NewCellRenderer extends DefaultListCellRenderer{

			private final ListCellRenderer m_renderer;

			public NewCellRenderer(ListCellRenderer renderer){
				this.m_renderer = renderer;
			}

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
			    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null && value.toString().equals(NEW)){
					setIcon(GeneralGUIUtils.getIcon(NEW_ICON));
					setToolTipText(GHMessages.ProjectRepoPanel_createNewExtensionList);
					return this;
				}
				return m_renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		}
	}


	private class ExtensionListDialog extends GHGenericDialog {

		private final JTextField m_jtfName = new JTextField();

		/**
		 * The field listener is attached before the text is seeded, so seeding runs the OK check.
		 * The OK button is then forced off, so it only enables once the user edits the text.
		 */
		public ExtensionListDialog(Component parent, String selectedExts){

			super(GeneralGUIUtils.getWindowForParent(parent), GHMessages.ProjectRepoPanel_createExtList, 0, true);

			X_buildGUI();
			X_setActions();

			this.setModal(true);
			this.pack();
			this.setSize(350, getHeight());
			this.setResizable(false);
			m_jtfName.setText(selectedExts);
			m_jtfName.requestFocus();
			m_jtfName.selectAll();
			X_addOKAndCancelActions();

			getOKButton().setEnabled(false);
		}

		@Override
		public String getName(){
			return m_jtfName.getText();
		}

		@Override
		protected void onOK(){
        	// Sets the field to its own text before the base class handles OK, so getName
        	// afterwards returns the typed list.
        	m_jtfName.setText(getName());
        	super.onOK();
		}

		private void X_buildGUI() {
			final double[][] size = {{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}, {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5}};
			final JPanel main = new JPanel( new TableLayout(size) );

			main.add(X_getBannerPanel(), "0,0,8,0");
			main.add(new JLabel(GHMessages.ProjectRepoPanel_extension),"1,2");
			main.add(m_jtfName, "3,2,7,2");

			getContentPane().add(main, BorderLayout.CENTER);
		}

	    private BannerPanel X_getBannerPanel() {
	        final BannerPanel banner = new BannerPanel();
	        banner.setTitle(GHMessages.ProjectRepoPanel_extensionList);
	        banner.setSubtitle(GHMessages.ProjectRepoPanel_enterComma);

	        return banner;
	    }


		private void X_setActions(){
			    m_jtfName.getDocument().addDocumentListener(new DocumentListener() {

					@Override
					public void changedUpdate(DocumentEvent e) {
						X_buildOKState();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						X_buildOKState();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						X_buildOKState();
					}
				});
		}

		/**
		 * OK is enabled only for non-empty text with no dot. For example "xsd,wsdl" enables it,
		 * while "" or ".xsd" disables it.
		 */
		private void X_buildOKState(){
			if (m_jtfName.getText().length() == 0){
				getOKButton().setEnabled(false);
			}else if (m_jtfName.getText().indexOf(".") != -1){
				getOKButton().setEnabled(false);
			}else {
				getOKButton().setEnabled(true);
			}
		}

		private void X_addOKAndCancelActions(){


			m_jtfName.addKeyListener( new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER){
						if (getOKButton().isEnabled()){
							getOKButton().doClick();
						}
					}else if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
						getCancelButton().doClick();
					}
				}
			}
		);
		}
	}
}
