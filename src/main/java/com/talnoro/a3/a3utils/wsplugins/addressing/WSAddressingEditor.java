/*
 * Builds a Swing editor panel for one node's WS-Addressing settings: an enable checkbox in the
 * panel's title and tag-aware text fields for the header values. The constructor builds the panel
 * first and then adds listeners, so that every text edit or checkbox click fires a change event.
 * updateGUI copies the NodeProcessorExtension's saved Config into the fields. applyChanges does
 * the reverse, building a new SimpleXMLConfig from the fields and passing it to restoreState. Both
 * use the key constants of WSAddressingExtension, so a key stored by one is the key read by the
 * other. The checkbox selection decides, through X_updatePanel, whether the field area can be
 * edited.
 */
package com.talnoro.a3.a3utils.wsplugins.addressing;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.wsplugins.WSEditorProperties;
import com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A UI for setting and editing webservice addressing on the webservice modification
 * decorator.
 */
public class WSAddressingEditor extends WSPropertiesEditor {

	private ScrollingTagAwareTextField m_jtMessageID;
	private ScrollingTagAwareTextField m_jtRelatesTo;
	private ScrollingTagAwareTextField m_jtRelationshipType;
    private ScrollingTagAwareTextField m_jtReplyTo;
	private ScrollingTagAwareTextField m_jtFrom;
	private ScrollingTagAwareTextField m_jtFaultTo;
	private ScrollingTagAwareTextField m_jtTo;
	private ScrollingTagAwareTextField m_jtAction;

	/**
	 * The title button of the panel: its selection becomes the extension's enabled flag in
	 * applyChanges, and it also drives the enabled state of m_subPanel.
	 */
	private JCheckBox    m_jcbEnabled;
	/**
	 * Content pane of the ButtonTitledPanel that holds the labels and fields; X_updatePanel
	 * enables or disables it as a whole.
	 */
	private JComponent   m_subPanel;
	
	/**
	 * Constructor
	 * @param editorProperties provides information to editors (tag data stores etc.).
	 */
	public WSAddressingEditor(final WSEditorProperties editorProperties) {
		// Must run before buildPanel, which reads the tag data store through
		// getEditorProperties().
		super(editorProperties);
	
		// Must come before addListeners, because buildPanel creates the text fields and checkbox
		// that addListeners registers on.
		buildPanel();

		// This controls whether the checkbox can be clicked at all; its selected state is set
		// separately, in updateGUI.
		m_jcbEnabled.setEnabled(editorProperties.isPluginEnabledByDefault());

		// Listeners are added only after the panel is built, so construction fires no change
		// events; later setText calls in updateGUI do fire them.
		addListeners();
	}
	

    private void addListeners() {
        // One listener instance is shared by all eight field documents, so any insert, remove or
        // attribute change in any field leads to a single fireChangeEvent.
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                WSAddressingEditor.this.fireChangeEvent();
            }
            
            @Override
            public void insertUpdate(DocumentEvent e) {
                WSAddressingEditor.this.fireChangeEvent();
            }
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                // Every type of document change is forwarded to our change listener.
                WSAddressingEditor.this.fireChangeEvent();
            }
        };
        
        m_jtMessageID.getDocument().addDocumentListener(documentListener);   

        m_jtRelatesTo.getDocument().addDocumentListener(documentListener);
        m_jtRelationshipType.getDocument().addDocumentListener(documentListener);
        
        m_jtReplyTo.getDocument().addDocumentListener(documentListener);
        
        m_jtFrom.getDocument().addDocumentListener(documentListener);
        m_jtFaultTo.getDocument().addDocumentListener(documentListener);
        
        m_jtTo.getDocument().addDocumentListener(documentListener);
        m_jtAction.getDocument().addDocumentListener(documentListener);
        
        // Second listener on the checkbox, added after the one from buildPanel: one click both
        // refreshes the panel's enabled state and reports a change.
        m_jcbEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WSAddressingEditor.this.fireChangeEvent();
            }
        });
    }


	/**
	 * Method to build the editor panel
	 */
	private void buildPanel() {
		// The overall layout will be a central panel embedded in a titled border
		// and prefixed with an enable/disable checkbox.
		setLayout(new BorderLayout());
	
		m_jcbEnabled = new JCheckBox(GHMessages.WSAddressingEditor_enable, false);
		m_jcbEnabled.setToolTipText(GHMessages.WSAddressingEditor_enableDescriptToolTip);
		// Keeps the field area's enabled state in step with the checkbox whenever the user clicks
		// it.
		m_jcbEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				X_updatePanel();
			}
		});

		// The checkbox becomes the panel's title, so turning the plugin on or off sits on the
		// border of the fields it controls.
		ButtonTitledPanel panel = new ButtonTitledPanel(m_jcbEnabled);
		m_subPanel = panel.getContentPane();
		
		// Each row holds a label in the first column and its text field in the third column,
		// with spacer rows in between.
		double[][] layout = new double[][]{
				{ TableLayout.PREFERRED,	5, TableLayout.FILL }, // Columns
				{ TableLayout.PREFERRED, 	5,	   // To
						  TableLayout.PREFERRED,   // Action
						  5,TableLayout.PREFERRED,   // ReplyTo
						  5,TableLayout.PREFERRED,   // From
						  5,TableLayout.PREFERRED,   // FaultTo
						  5,TableLayout.PREFERRED,
						  5,TableLayout.PREFERRED,
						  5,TableLayout.PREFERRED
				}
		};
		// Columns are label, a 5 pixel gap, then a field that fills the remaining width; odd rows
		// are 5 pixel spacers, so labelled rows sit at even indexes 0, 2, 4 and so on.
		m_subPanel.setLayout(new TableLayout(layout));
		m_subPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

		// Each field is given the tag data store so tag references can be entered and resolved in
		// its text.
		m_jtMessageID = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());
		
		m_jtRelatesTo = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());
		m_jtRelationshipType = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());

		
		JLabel replyTo = new JLabel( GHMessages.WSAddressingEditor_replyTo );
		m_jtReplyTo = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());


		JLabel from = new JLabel( GHMessages.WSAddressingEditor_from);
		m_jtFrom = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());

		JLabel faultTo = new JLabel( GHMessages.WSAddressingEditor_faultTo );
		m_jtFaultTo = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());
		
		// These are the two mandatory fields
		
		JLabel to = new JLabel( GHMessages.WSAddressingEditor_to);
        // The bold label marks To as a required field, matching its tooltip.
        to.setFont(to.getFont().deriveFont(Font.BOLD));
        m_jtTo = new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());
        m_jtTo.setToolTipText(GHMessages.WSAddressingEditor_requiredField); 

        
        JLabel action = new JLabel( GHMessages.WSAddressingEditor_action );
        action.setFont(action.getFont().deriveFont(Font.BOLD));
        m_jtAction= new ScrollingTagAwareTextField(getEditorProperties().getTagDataStore());
        m_jtAction.setToolTipText(GHMessages.WSAddressingEditor_requiredField2);

        
        // Constraints are "column,row" into the TableLayout above: column 0 holds the label and
        // column 2 the field, for example "2,4" is the ReplyTo field on the third labelled row.
        m_subPanel.add(to, "0,0");
        m_subPanel.add(m_jtTo, "2,0");
        m_subPanel.add(action, "0,2");
        m_subPanel.add(m_jtAction, "2,2");
        
        m_subPanel.add(replyTo, "0,4");
        m_subPanel.add(m_jtReplyTo, "2,4");
        
        m_subPanel.add(from, "0,6");
        m_subPanel.add(m_jtFrom, "2,6");
        
        m_subPanel.add(faultTo, "0,8");
        m_subPanel.add(m_jtFaultTo, "2,8");
        

		add(panel,BorderLayout.CENTER);
	}

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor#getDisplayName()
	 */
	public String getDisplayName() {
		// Name shown for this editor by the WS plugin framework.
		return GHMessages.WSAddressingEditor_wsAddressing;
	}

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor#getDisplayDescription()
	 */
	public String getDisplayDescription() {
		return  GHMessages.WSAddressingEditor_wsAddressingDescript;
	}

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor#updateGUI(com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension)
	 */
	protected void updateGUI(NodeProcessorExtension nodeProcessorExtension) {
		// Get hold of the stored attributes.
		
		String messageID = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_MESSAGE_ID);
        // Each value is read from a fresh saveState() call; a key that is absent gives whatever
        // Config.getString returns for it, and that value is then passed to setText.
        String relatesTo = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_RELATES_TO);
        // Note: this is actually an attribute on the relates to element!
        String relationshipType = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_RELATIONSHIP_TYPE);
        String replyTo = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_REPLY_TO);

        String from = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_FROM);
        String faultTo = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_FAULT_TO);
        String to = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_TO);
        String action = nodeProcessorExtension.saveState().getString(WSAddressingExtension.WS_ADDRESSING_ACTION);
        
        
        // Do it.
		m_jcbEnabled.setSelected(nodeProcessorExtension.isEnabled());

		// Needed because setSelected does not fire action events, so without this call the field
		// area would keep its previous enabled state after loading.
		X_updatePanel();
		
		// Each setText triggers the shared document listener, so loading values fires change
		// events as well.
		m_jtMessageID.setText( messageID );
		
		m_jtRelatesTo.setText( relatesTo );
		m_jtRelationshipType.setText( relationshipType);
		
		m_jtReplyTo.setText( replyTo );
		
		m_jtFrom.setText( from);
		m_jtFaultTo.setText( faultTo);
		
        m_jtTo.setText(to);
        m_jtAction.setText( action);
	}

	
	

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor#applyChanges(com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension)
	 */
	protected void applyChanges(NodeProcessorExtension nodeProcessorExtension) {
		
		// Get the input value
		
		nodeProcessorExtension.setEnabled(m_jcbEnabled.isSelected());

		
		// Values are taken exactly as typed, tags included; tag replacement happens later in
		// WSAddressingExtension.compileSOAPMessage.
		String messageID = m_jtMessageID.getText();
		
		String relatesTo = m_jtRelatesTo.getText();
		String relationshipType = m_jtRelationshipType.getText();
		
		String replyTo = m_jtReplyTo.getText();

		String from = m_jtFrom.getText();
		String faultTo	 = m_jtFaultTo.getText();

		String to= m_jtTo.getText();
		String action = m_jtAction.getText();

		// Store it. 
		Config config = new SimpleXMLConfig();
		// The new config holds only these eight keys, all taken from the fields, whatever the
		// extension stored before.
		config.set(WSAddressingExtension.WS_ADDRESSING_MESSAGE_ID, messageID);

		config.set(WSAddressingExtension.WS_ADDRESSING_RELATES_TO, relatesTo);
		config.set(WSAddressingExtension.WS_ADDRESSING_RELATIONSHIP_TYPE, relationshipType);
		
        config.set(WSAddressingExtension.WS_ADDRESSING_REPLY_TO, replyTo);
        
        config.set(WSAddressingExtension.WS_ADDRESSING_FROM, from);
        config.set(WSAddressingExtension.WS_ADDRESSING_FAULT_TO, faultTo);
        
        config.set(WSAddressingExtension.WS_ADDRESSING_TO, to);
        config.set(WSAddressingExtension.WS_ADDRESSING_ACTION, action);
		
		// Hands the new config to the extension, which then serves it back through saveState the
		// next time updateGUI runs.
		nodeProcessorExtension.restoreState(config);
	}


	/**
	 * Method to update the enabled state of the elements in the panel
	 */
	private void X_updatePanel() {
		// Applies the checkbox selection to the sub panel, so clearing the box greys out every
		// label and field together.
		GeneralGUIUtils.setEnabled( m_subPanel, m_jcbEnabled.isSelected());
	}
}
