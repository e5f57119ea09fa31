/*
 * Lets a user pick the location of an XML document and preview it, keeping the chosen location and
 * location type in this panel's own fields rather than in a shared config. The read-only URI field
 * is the hub. Every setText on it, whether from setValue or from the selection dialog's OK
 * handler, refreshes the preview pane with the current location type and notifies registered
 * listeners. Callers read the result back through getXMLDocumentLocation and getLocationType.
 */
package com.talnoro.schema.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.schemaCollection.gui.SchemaPreviewPane;
import com.talnoro.schema.schemaCollection.gui.uriSelector.OKButtonListener;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A control that enables the XML document location to be selected and 
 * previewed. Does this without touching the underlying config.
 */
public class SelectXMLandPreviewPanel extends JPanel {	
	
	/**
	 * Used both as the initial location type and as the replacement when setValue is given a null
	 * type.
	 */
	private static LocationType LOCATION_TYPE_DEFAULT = LocationType.FILE;
	
	private final TagDataStore m_store;
	/**
	 * -1 means the whole document; the value is only used to choose the preview label text.
	 */
	private int m_previewLines = -1;
	private LocationType m_locationType = LOCATION_TYPE_DEFAULT;
	
	private ScrollingTagAwareTextField m_uriField;
	private SchemaPreviewPane m_previewPane;
	/**
	 * Created in a field initializer, so it already exists when the URI field's overridden setText
	 * calls it.
	 */
	private final RefreshAction m_refreshAction = new RefreshAction();
	private JLabel m_previewLabel;
	
	/**
	 * addListener keeps this list free of duplicates, so each listener is notified once per
	 * change.
	 */
	private final List<SelectXMLandPreviewPanelListener> m_listeners 
			= new ArrayList<SelectXMLandPreviewPanelListener>();
	private final String m_identityLabel;
	private final Component m_identityEditingComponent;

	/**
	 * @param store
	 * 		the data store that holds the tag configuration
	 */
	public SelectXMLandPreviewPanel(final TagDataStore store, String identityLabel, Component identityEditingComponent) {
		// The store must be assigned before X_buildGUI, because building creates the URI field and
		// the preview pane from it.
		m_store = store;
		
		m_identityLabel = identityLabel;
		m_identityEditingComponent = identityEditingComponent;
		
		X_buildGUI();
	}
	
	/**
	 * Sets the XML document location, preview line count and location type
	 * shown by this component.
	 * 
	 * @param xmlDocumentLocation
	 * 		the URI to the location of the XML document
	 * 
	 * @param previewLines
	 * 		the number of lines of the XML document to show. -1 for all lines
	 * 
	 * @param locationType
	 * 		if null then LocationType.FILE is assumed
	 */
	public void setValue(String xmlDocumentLocation, int previewLines, LocationType locationType) {
		// The location type is set before the URI text because the field's setText immediately
		// refreshes the preview using m_locationType.
		if(locationType != null) {
			m_locationType = locationType;
		} else {
			m_locationType = LOCATION_TYPE_DEFAULT;
		}
		
		X_getURIField().setText(xmlDocumentLocation);
		m_previewLines = previewLines;
		
		String text = null;
		// For example, previewLines 20 formats 20 into the line-count message, while -1 uses the
		// plain preview message. MessageFormat applies locale number formatting, so 1000 may show
		// a grouping separator.
		if(m_previewLines == -1) {
			text = GHMessages.SelectXMLandPreviewPanel_preview;
		} else {
			text = MessageFormat.format(GHMessages.SelectXMLandPreviewPanel_1, m_previewLines); 
		}
		X_getPreviewLabel().setText(text);
	}
	
	/**
	 * See {@link #setValue(String, int, LocationType)} for a description of what
	 * this URI means.
	 * 
	 * @return
	 * 		the URI to the location of the XML document
	 */
	public String getXMLDocumentLocation() {
		return X_getURIField().getText();
	}
	
	/**
	 * @return
	 * 		an ALWAYS non-null value
	 */
	public LocationType getLocationType() {
		return m_locationType;
	}
	
	public void addListener(final SelectXMLandPreviewPanelListener listener) {
		// Registering the same listener again has no effect.
		if(!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}
	
	public void removeListener(final SelectXMLandPreviewPanelListener listener) {
		if(m_listeners.contains(listener)) {
			m_listeners.remove(listener);
		}
	}
	
	// ------------------------------------------------------------------------
	// Internal methods
	//
	
	private void firePanelChanged() {
		// Runs after every setText on the URI field, including null or empty text.
		for(SelectXMLandPreviewPanelListener l : m_listeners) {
			l.selectXMLandPreviewPanelChanged();
		}
	}
	
	private JLabel X_getPreviewLabel() {
		if(m_previewLabel == null) {
			m_previewLabel = new JLabel(GHMessages.SelectXMLandPreviewPanel_previewLab);
		}
		return m_previewLabel;
	}
	
	private ScrollingTagAwareTextField X_getURIField() {
		if(m_uriField == null) {
			// Overridden so that programmatic text changes drive the rest of the panel. A
			// non-empty URI becomes the tooltip and enables Refresh; a null or empty one clears
			// the tooltip and disables Refresh. Both cases refresh the preview and notify
			// listeners.
			m_uriField = new ScrollingTagAwareTextField(m_store) {
				@Override
				public void setText(String text) {

					super.setText(text);
					if(text != null && !text.equals("")) {
						getTextComponent().setToolTipText(text);
						m_refreshAction.setEnabled(true);
						m_refreshAction.doRefresh();
						firePanelChanged();
					} else {
						getTextComponent().setToolTipText(null);
						m_refreshAction.setEnabled(false);
						m_refreshAction.doRefresh();
						firePanelChanged();
					}				
				}				
			};			
			// Not editable, so the location changes only through setValue or the Change dialog.
			m_uriField.setEditable(false);
			m_uriField.setToolTipText(GHMessages.SelectXMLandPreviewPanel_changeLocationTip);
		}
		return m_uriField;
	}
	
	private SchemaPreviewPane X_getPreviewPane() {
		if(m_previewPane == null) {
			m_previewPane = new SchemaPreviewPane(
					new TagDataStoreTagReplacer(m_store),
					null);
		}
		return m_previewPane;
	}

	private void X_buildGUI() {
		// Columns hold the label, the filling URI field, the Change button and the Refresh button,
		// separated by 5-pixel gaps. Rows hold the controls, the preview label, and then the
		// preview, which takes the remaining height.
		double[][] size = {
				{
					TableLayout.PREFERRED, // Label 0
					5, 						
					TableLayout.FILL,		// Editbox 2
					5,
					TableLayout.PREFERRED,	// Select button 4
					5,
					TableLayout.PREFERRED,	// Refresh button 6
				},
				{
					TableLayout.PREFERRED, // 0
					5,
					TableLayout.PREFERRED,	// 2
					5,
					TableLayout.FILL,		// 4
				}
		};
		
		setLayout(new TableLayout(size));
		add(new JLabel(GHMessages.SelectXMLandPreviewPanel_currentLocation), 	"0,0");
		add(X_getURIField(), 													"2,0");
		add(new JButton(new SelectAction()), 									"4,0");
		add(new JButton(m_refreshAction), 										"6,0");
		// The preview label spans columns 0 to 2, and the scrolling preview spans every column.
		add(X_getPreviewLabel(),												"0,2,2,2");
		add(new JScrollPane(X_getPreviewPane()), 								"0,4,6,4");
	}
	
	private class SelectAction extends AbstractAction {
		
		private ArrayList<String> m_exts = null;

		public SelectAction() {
			super(GHMessages.SelectXMLandPreviewPanel_change);
			setToolTipText(GHMessages.SelectXMLandPreviewPanel_selectLocation);
		}
		

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// A fresh config seeded with the current URI and type is handed to the selector, so
			// the selector works on a copy and this panel changes only when OK is pressed.
			Config config = new SimpleXMLConfig();
			config.set("uri", X_getURIField().getText());
			config.set("sourceType", m_locationType);
			
			final SchemaSelector selector = new SchemaSelector(
					SelectXMLandPreviewPanel.this,
					config,
					new TagSupport(m_store),
					X_getExtensions(),
					m_identityLabel,
					m_identityEditingComponent,
					null);
			
			OKButtonListener listener = new OKButtonListener() {
				
				@Override
				public void okButtonPressed() {
					
					SimpleXMLConfig config = new SimpleXMLConfig();
					selector.saveState(config);
					// The type is read before the URI text is set, so the refresh triggered by
					// setText uses the new type. The current type is the fallback if the selector
					// saved no sourceType.
					m_locationType = config.getEnum(LocationType.class, "sourceType", m_locationType);					
					
					X_getURIField().setText(config.getString("uri"));
				}
			};
			selector.addListener(listener);
			
			selector.setVisible(true);
		}
		
		/**
		 * Built on the first click as .xsl and .xslt, then reused on later clicks of the same
		 * action.
		 */
		private ArrayList<String> X_getExtensions() {
			if (m_exts == null) {
				m_exts = new ArrayList<String>();
				m_exts.add(".xsl");
				m_exts.add(".xslt");
			}
			return m_exts;
		}
	}
	
	private class RefreshAction extends AbstractAction {
		
		public RefreshAction() {
			super(GHMessages.SelectXMLandPreviewPanel_refresh);
			setToolTipText(GHMessages.SelectXMLandPreviewPanel_refreshPreview);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			doRefresh();
		}
		
		public void doRefresh() {
			// Reads the URI from the field on each call, so the preview always follows the field's
			// current text and type.
			X_getPreviewPane().setSchemaURI(
					X_getURIField().getText(),
					m_locationType,
					null);
		}
	}

}
