/*
 * Lets the user pick a schema file, either by typing a path that may contain tags or by browsing
 * with a file chooser filtered to the panel's default extensions. The text field is created lazily
 * and shared by the layout, browse and state methods. When focus leaves the field, or a file is
 * chosen, the trimmed path is passed to setSchemaURI. The path is saved to and restored from the
 * "uri" config key.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

public class FileSchemaPanel extends SchemaSelectorPanel {
	private static final String FILE = GHMessages.FileSchemaPanel_file;

	private ScrollingTagAwareTextField m_urlTF;



	/**
	 * Creates a new instance of FileSchemaPanel
	 * @param support 
	 * @param defaultExtensions
	 * @param mruHistorySource 
	 */
	public FileSchemaPanel(TagSupport support, List<String> defaultExtensions, MRUHistorySource mruHistorySource) {
		super(support, defaultExtensions, mruHistorySource);
		build();
	}

	private void build(){
		// Three columns hold the label, the stretching field and the browse button, with 5-pixel
		// gaps. Only row 0 holds controls; the later rows just reserve vertical space.
		double p = TableLayout.PREFERRED;
		double f = TableLayout.FILL;
		setLayout(new TableLayout(
				new double[][]{
						// Columns
						{p, 5, f, 5, p},
						// Rows
						{p, 5, p, 40},	
				}));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(new JLabel(FILE), "0,0"); //$NON-NLS-1$
		add(getURLTF(), "2,0"); //$NON-NLS-1$
		add(buildBrowseBT(), "4,0"); //$NON-NLS-1$		

	}

	protected ScrollingTagAwareTextField getURLTF() {
		if (m_urlTF == null) {
			// Without tag support, the field is built with a null tag data store.
			if (getSupport() != null)
				m_urlTF = new ScrollingTagAwareTextField(getSupport().getTagDataStore()); 	
			else
				m_urlTF = new ScrollingTagAwareTextField((TagDataStore)null); 	
			m_urlTF.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Editing the field is only committed when focus leaves it, not on each
					// keystroke.
					setSchemaURI(m_urlTF.getText().trim());
				}
			});
			// The preferred width is 15 times the field's height, so a height of 20 gives 300
			// pixels.
			m_urlTF.setPreferredSize(new Dimension(m_urlTF.getPreferredSize().height * 15, m_urlTF.getPreferredSize().height));
		}
		return m_urlTF;
	}

	protected JButton buildBrowseBT() {
		JButton ret = new JButton (GHMessages.FileSchemaPanel_browse);
		// The mnemonic is the first character of the localized mnemonic string.
		ret.setMnemonic(GHMessages.FileSchemaPanel_browse_mnemonic.charAt(0));
		ret.addActionListener(new ActionListener() {	    		
			@Override
			public void actionPerformed(ActionEvent e) {
				openUriBrowser(FileSchemaPanel.this);
			}
		});
		return ret;
	}
	
	private void openUriBrowser(Component parent) {
    	TagDataStore tagDataStore = getSupport().getTagDataStore();
    	TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
    	File filePath = null;
    	String input = getURLTF().getText().trim();
    	// An empty field opens the chooser at StaticSchemaProvider.getRelativeURI().
    	if (input.length() == 0){
    		filePath = new File(StaticSchemaProvider.getRelativeURI());
    	}
    	else {
    		try {
    			filePath = new File(String.valueOf(replacer.processTaggedString(input)));
    		} catch (TagNotFoundException e) {
    			filePath = new File(input);
    		}
    		// A path that doesn't exist falls back to the default location, so the chooser never
    		// opens on a missing folder.
    		if (!filePath.exists()) {
    			filePath = new File(StaticSchemaProvider.getRelativeURI());
    		}
    	}

    	GHFileChooser fileChooser = createFileChooser();

    	if (filePath.isDirectory()){
    		fileChooser.setCurrentDirectory(filePath);
    	}
    	else {
    		// For a file, the chooser opens in its parent folder, and the file is preselected only
    		// when the filter accepts it.
    		fileChooser.setCurrentDirectory(filePath.getParentFile());
    		if (fileChooser.accept(filePath)){
    			fileChooser.setSelectedFile(filePath);
    		}
    	}

    	// Show open dialog, this method will return only
    	// if user selects a file or cancels the dialog
    	int result = fileChooser.showOpenDialog(parent);
    	if (result == JFileChooser.APPROVE_OPTION) {
    		// The chosen file is converted to a project path before it is shown and committed.
    		String output = TaggedFilePathUtils.asProjectPath(tagDataStore, fileChooser.getSelectedFile());
    		getURLTF().setText(output);
    		setSchemaURI(output);
    	}
	}

	protected GHFileChooser createFileChooser(){
		GHFileChooser fc = new GHFileChooser();

		FileFilter filter = new FileFilter(){

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()){
					return true;
				}
				Iterator<String> exts = getDefaultExtensions().iterator();
				while(exts.hasNext()){
					String extension = exts.next();

					// Only the file name is lower-cased, so an extension such as ".xsd" matches
					// Order.XSD, while an upper-case entry such as ".XSD" never matches.
					if ( f.getName().toLowerCase().endsWith(extension)){
						return true;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return buildDescription();
			}
			private String buildDescription(){
				StringBuilder b = new StringBuilder();
				// Extensions [".xsd", ".wsdl"] give the description "*.xsd, *.wsdl".
				for (int i = 0; i < getDefaultExtensions().size(); i++){
					String ext = getDefaultExtensions().get(i);
					b.append("*");b.append(ext); //$NON-NLS-1$
					if (i != getDefaultExtensions().size() - 1){
						b.append(", "); //$NON-NLS-1$
					}
				}

				return b.toString();	  			
			}

		};

		fc.addChoosableFileFilter(filter);

		return fc;
	}

	@Override
	public void restoreState(Config config) {
		// Setting the text doesn't trigger the focus listener, so the schema URI is set separately
		// from the same key.
		setURLText(config.getString("uri"));//$NON-NLS-1$
		setSchemaURI(config.getString("uri"));//$NON-NLS-1$
	}	

	@Override
	public void saveState(Config config) {
		// Saves the trimmed text, so surrounding spaces aren't stored.
		config.set("uri", getURLText());//$NON-NLS-1$		
	}


	@Override
    public String getPanelName() {
		return FILE;
	}	

	protected String getURLText() {
		return getURLTF().getText().trim();
	}	

	protected void setURLText(String text) {
		getURLTF().setText(text);
	}	
}
