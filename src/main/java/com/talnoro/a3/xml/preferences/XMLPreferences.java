/*
 * Builds a Swing preferences page for XML settings, fills its controls from PreferenceManager and
 * XMLEncoding, and writes them back when applyChanges is called. The constructor creates the
 * controls, then X_buildPanel lays them out in four titled sub-panels inside m_jpMain,
 * X_addListeners attaches change notification, and X_initialise loads the stored values. Any
 * control change, and any edit of the two preview text fields after an integer check, calls
 * firePreferencesChanged. Settings are kept as strings under fixed keys, and booleans are written
 * as "true" or "false" and read back through Boolean.valueOf.
 */
package com.talnoro.a3.xml.preferences;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.XMLPluginConstants;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.EncodingsComboBox;
import com.talnoro.utils.systemproperties.XMLEncoding;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class XMLPreferences extends AbstractPreferencesEditor {

    /**
     * The look-and-feel's default text field border, put back on a preview field whenever its text
     * passes the integer check.
     */
    private static final Border s_emptyBorder     = (Border)UIManager.getDefaults().get("TextField.border");   //$NON-NLS-1$
    /**
     * A red line drawn around the default border, so an invalid field keeps its usual inset but is
     * outlined in red.
     */
    private static final Border s_errorBorder     = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);
    private static final String DESCRIPTION      = "XML"; //$NON-NLS-1$

    /**
     * The single root panel returned by getComponent; all four sub-panels are added to it.
     */
    private final JPanel         m_jpMain         = new JPanel();

    private final JComboBox <String>         m_jcbEncoding;
    private final EncodingsComboBox         m_jcbFieldEncoding;
    private final JComboBox <String>         m_jcbFormat;
    private final JCheckBox      m_jcbNullValues;
    private final JCheckBox      m_jcbXMLDeclaration;
    private final JCheckBox      m_jcbNormalise;
    private final JCheckBox      m_jcbCDataToText;
    private final JCheckBox      m_jcbPreserveXMLSpace;
    private final JTextField     m_jtfPreviewDepth;
    private final JTextField     m_jtfPreviewLength;
	private final JRadioButton	m_qname;
	private final JRadioButton	m_localName;
    
	/**
	 * Preference key for the qualified-name versus local-name matching choice, read in
	 * X_initialise and written in applyChanges.
	 */
	public static final String QNAME_MATCHING = "xml.qname.matching"; //$NON-NLS-1$
	public static final boolean QNAME_MATCHING_DEFAULT = true;

    /**
     * Default constructor
     */
    public XMLPreferences() {
        m_jcbEncoding = new JComboBox<String>();
        // Field encoding combo built with a one-element string array; the two overrides only
        // supply the tooltip texts for an invalid and a valid selection.
        m_jcbFieldEncoding = new EncodingsComboBox(new String[]{"ISO-8859-1"}) { //$NON-NLS-1$
            @Override
            protected String getErrorToolTipText(Object selection) {
            	String value = (String) selection;
            	// A null or empty selection gets a generic prompt, while any other rejected text
            	// is named in the message, e.g. "abc" is substituted into the invalid-encoding
            	// pattern.
            	if (value == null || value.length() == 0) {
            		return GHMessages.XMLPreferences_enterAValidEncoding;
            	}
				return MessageFormat.format(GHMessages.XMLPreferences_encodingIsInvalid, value);
            }
            
            @Override
            protected String getValidToolTipText() {
				String htmlToolTipBegin = "<html>"; //$NON-NLS-1$
				String htmlToolTipEnd = "</html>"; //$NON-NLS-1$
            	// The fixed tooltip text is wrapped in html tags so Swing renders any markup it
            	// contains.
            	return htmlToolTipBegin + XMLPluginConstants.ENCODING_TOOLTIP + htmlToolTipEnd;
            }
        };
        m_jcbFormat = new JComboBox<String>();
        m_jcbNullValues = new JCheckBox(XMLPluginConstants.SEND_NULL_VALUES, false);
        m_jcbXMLDeclaration = new JCheckBox(XMLPluginConstants.INCLUDE_XML_DECLARATION, true);
        m_jcbNormalise = new JCheckBox(XMLPluginConstants.NORMALISE_EMPTY_TEXT_NODES, true);
        m_jcbCDataToText = new JCheckBox(XMLPluginConstants.CDATA_TO_TEXT, false);
        m_jcbPreserveXMLSpace = new JCheckBox(XMLPluginConstants.XMLSPACE, false);
        m_jtfPreviewDepth = new JTextField();
        m_jtfPreviewLength = new JTextField();
        m_qname = new JRadioButton(GHMessages.XMLPreferences_qualifiedName);
        m_localName = new JRadioButton(GHMessages.XMLPreferences_localName);

        // The order matters: listeners are attached before X_initialise, so loading stored values
        // already fires change events and runs the integer check on the stored preview texts.
        // Radio buttons must already be in their group (done while building) before the initial
        // selection is made.
        X_buildPanel();
        X_addListeners();
        X_initialise();
    }

    /**
     * Construct the panel
     */
    private void X_buildPanel() {
        // TableLayout sizes: one column that fills the width (-1) and seven rows alternating
        // preferred height (-2) with 5-pixel gaps, so the sub-panels sit in rows 0, 2, 4 and 6.
        m_jpMain.setLayout(new TableLayout(new double[][]{{-1},
                                                          {-2,5,-2,5,-2,5,-2}}));

        JPanel system = X_createSystemPanel();
        JPanel processing = X_createProcessingPanel();
        JPanel field = X_createFieldPanel();
        JPanel editing = X_createEditingPanel();

        X_setBorder(GHMessages.XMLPreferences_fileSerial, system);
        X_setBorder(GHMessages.XMLPreferences_processProperty , processing);
        X_setBorder(GHMessages.XMLPreferences_xmlMatch, field);
        X_setBorder(GHMessages.XMLPreferences_msgEditPreview, editing);

        m_jpMain.add(system, "0,0"); //$NON-NLS-1$
        m_jpMain.add(processing, "0,2"); //$NON-NLS-1$
        m_jpMain.add(field, "0,4"); //$NON-NLS-1$
        m_jpMain.add(editing, "0,6"); //$NON-NLS-1$
    }

    private JPanel X_createSystemPanel() {
        // Label in column 0 at preferred width, a 5-pixel gap, and the combo in column 2 taking
        // the remaining width.
        JPanel ret = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                                {TableLayout.PREFERRED}}));
        ret.add(new JLabel(GHMessages.XMLPreferences_encoding), "0,0"); //$NON-NLS-1$
        ret.add(m_jcbEncoding,                      "2,0"); //$NON-NLS-1$
        return ret;
    }

    private JPanel X_createProcessingPanel() {
        JPanel ret = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                                                                 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                                                                 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                                                                 5, TableLayout.PREFERRED}}));
        ret.add(new JLabel(XMLPluginConstants.FORMATTING),     "0,0");     //$NON-NLS-1$
        ret.add(m_jcbFormat,                          "2,0");     //$NON-NLS-1$
        ret.add(new JLabel(XMLPluginConstants.ENCODING),     "0,2");        //$NON-NLS-1$
        ret.add(m_jcbFieldEncoding,                   "2,2");     //$NON-NLS-1$
        // A four-part constraint spans columns 0 to 2 of one row, so each checkbox uses the full
        // width instead of the label column.
        ret.add(m_jcbNormalise,                       "0,4,2,4"); //$NON-NLS-1$
        ret.add(m_jcbNullValues,                      "0,6,2,6"); //$NON-NLS-1$
        ret.add(m_jcbXMLDeclaration,                  "0,8,2,8");                        //$NON-NLS-1$          
        ret.add(m_jcbCDataToText,                     "0,10,2,10");//$NON-NLS-1$
        ret.add(m_jcbPreserveXMLSpace,                "0,12,2,12");//$NON-NLS-1$
        return ret;
    }

    private JPanel X_createFieldPanel() {
        // Two rows in one column, so the radio buttons stack vertically.
        JPanel ret = new JPanel(new GridLayout(2, 1, 5, 0));
        ButtonGroup bg = new ButtonGroup();
        bg.add(m_qname);
        bg.add(m_localName);
        // Default selection so the group is never empty; X_initialise later replaces it with the
        // stored choice.
        m_qname.setSelected(true);
        ret.add(m_qname);
        ret.add(m_localName);
        return ret;
    }

    private JPanel X_createEditingPanel() {
        JPanel ret = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                               {TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                                                                5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        ret.add(new JLabel(GHMessages.XMLPreferences_depth),      "0,0");        //$NON-NLS-1$
        ret.add(m_jtfPreviewDepth,                   "2,0");         //$NON-NLS-1$
        ret.add(new JLabel(GHMessages.XMLPreferences_length),     "0,2");        //$NON-NLS-1$
        ret.add(m_jtfPreviewLength,                  "2,2");         //$NON-NLS-1$
        return ret;
    }

    private void X_setBorder(final String title, final JPanel ret) {
        ret.setBorder(BorderFactory.createCompoundBorder(
                                      BorderFactory.createTitledBorder(title),
                                      BorderFactory.createEmptyBorder(3,3,3,3)
                                      )
                    );
    }

    private void X_addListeners(){
        // One shared listener serves every combo, checkbox and radio button. A combo or radio
        // group change usually produces both a deselect and a select event, so
        // firePreferencesChanged can run twice for a single user action.
        ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                firePreferencesChanged(XMLPreferences.this);
            }
        };
        
        m_jcbEncoding.addItemListener(listener);
        m_jcbFieldEncoding.addItemListener(listener);
        m_jcbFormat.addItemListener(listener);
        m_jcbNormalise.addItemListener(listener);
        m_jcbNullValues.addItemListener(listener);
        m_jcbCDataToText.addItemListener(listener);
        m_jcbPreserveXMLSpace.addItemListener(listener);
        m_jcbXMLDeclaration.addItemListener(listener);
        // Text fields report edits through their documents rather than item events, so each gets
        // its own IntegerProcessor that validates before notifying.
        m_jtfPreviewDepth.getDocument().addDocumentListener(new IntegerProcessor(m_jtfPreviewDepth));
        m_jtfPreviewLength.getDocument().addDocumentListener(new IntegerProcessor(m_jtfPreviewLength));
        m_qname.addItemListener(listener);
        m_localName.addItemListener(listener);
    }

    /**
     * Create the initial values
     */
    private void X_initialise() { 
        m_jcbEncoding.addItem(XMLEncoding.DEFAULT_ENCODING);
        m_jcbEncoding.addItem(XMLEncoding.SECONDARY_ENCODING);
        // The combo is not made editable here, so a stored encoding that is neither of the two
        // added items leaves the selection on the first item added.
        m_jcbEncoding.setSelectedItem(XMLEncoding.getEncoding());
        m_jcbEncoding.setToolTipText(GHMessages.XMLPreferences_xmlEncodeUsed);

        // Tooltips are built as html: the option's own fragment, a horizontal rule, then the
        // shared note about overriding the preference.
        String htmlToolTipBegin = "<html>"; //$NON-NLS-1$
        String hr = "<hr>"; //$NON-NLS-1$
        String htmlToolTipEnd = "</html>"; //$NON-NLS-1$
        String propertiesFragment = GHMessages.XMLPreferences_overriddenPrefer;

        m_jcbFormat.addItem(XMLFieldExpander.XML_SINGLE_LINE);
        m_jcbFormat.addItem(XMLFieldExpander.XML_MULTI_LINE);

        PreferenceManager instance = PreferenceManager.getInstance();

        // Same rule for the format combo: a stored value that is not one of the two formats leaves
        // the first format selected.
        m_jcbFormat.setSelectedItem(instance.getValue("XML.xmlFormat")); //$NON-NLS-1$
        m_jcbFormat.setToolTipText(htmlToolTipBegin + XMLPluginConstants.FORMATTING_HTML_FRAGMENT_TOOLTIP + hr + propertiesFragment + htmlToolTipEnd);

        m_jcbFieldEncoding.setSelectedItem(instance.getValue("XML.encoding")); //$NON-NLS-1$

        // Boolean.valueOf gives false for a missing key or any text other than "true" (ignoring
        // case), so a missing value unticks the box even where the constructor defaulted it to
        // ticked.
        m_jcbNormalise.setSelected(Boolean.valueOf(instance.getValue("XML.normalise"))); //$NON-NLS-1$
        m_jcbNormalise.setToolTipText(htmlToolTipBegin + XMLPluginConstants.NORMALISE_EMPTY_TEXT_NODES_HTML_FRAGMENT_TOOLTIP + hr + propertiesFragment + htmlToolTipEnd);

        m_jcbNullValues.setSelected(Boolean.valueOf(instance.getValue("XML.nullvalues"))); //$NON-NLS-1$
        m_jcbNullValues.setToolTipText(htmlToolTipBegin + XMLPluginConstants.SEND_NULL_VALUES_HTML_FRAGMENT_TOOLTIP + hr + propertiesFragment + htmlToolTipEnd);

        m_jcbCDataToText.setSelected(Boolean.valueOf(instance.getValue("XML.cdata"))); //$NON-NLS-1$
        m_jcbCDataToText.setToolTipText(htmlToolTipBegin + XMLPluginConstants.CDATA_TO_TEXT_HTML_FRAGMENT_TOOLTIP + hr + propertiesFragment + htmlToolTipEnd);

        m_jcbPreserveXMLSpace.setSelected(Boolean.valueOf(instance.getValue("XML.space"))); //$NON-NLS-1$
        m_jcbPreserveXMLSpace.setToolTipText(htmlToolTipBegin + XMLPluginConstants.XMLSPACE_TOOLTIP + hr + propertiesFragment + htmlToolTipEnd);

        m_jcbXMLDeclaration.setSelected(Boolean.valueOf(instance.getValue("XML.declaration"))); //$NON-NLS-1$
        m_jcbXMLDeclaration.setToolTipText(htmlToolTipBegin + XMLPluginConstants.INCLUDE_XML_DECLARATION_HTML_FRAGMENT_TOOLTIP + hr + propertiesFragment + htmlToolTipEnd);

        // Because the document listeners are already attached, setText here immediately validates
        // the stored text and may show the red border.
        m_jtfPreviewDepth.setText(instance.getValue("XML.xmlPreviewDepth")); //$NON-NLS-1$
        m_jtfPreviewDepth.setToolTipText(GHMessages.XMLPreferences_previewXmlDepth);
        m_jtfPreviewLength.setText(instance.getValue("XML.xmlPreviewValueLength")); //$NON-NLS-1$
        m_jtfPreviewLength.setToolTipText(GHMessages.XMLPreferences_previewXmlLength);

		// Only a stored value of "true" selects qualified-name matching; a missing key or any
		// other text selects local-name matching.
		if (Boolean.valueOf(instance.getValue(QNAME_MATCHING)).booleanValue()) {
			m_qname.setSelected(true);
		} else {
			m_localName.setSelected(true);
		}
    }

    public Icon getIcon() {
        return GeneralGUIUtils.getIcon("com/talnoro/a3/xml/preferences/xml.gif"); //$NON-NLS-1$
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public JPanel getComponent() {
      return m_jpMain;
    }

    @Override
    public void applyChanges() {
        // The XML encoding goes through XMLEncoding rather than PreferenceManager, matching where
        // X_initialise read it from.
        XMLEncoding.setEncoding((String)m_jcbEncoding.getSelectedItem());
        PreferenceManager instance = PreferenceManager.getInstance();

        instance.setValue("XML.xmlFormat", (String) m_jcbFormat.getSelectedItem()); //$NON-NLS-1$
        String selectedItem = (String) m_jcbFieldEncoding.getSelectedItem();
        instance.setValue("XML.encoding", selectedItem); //$NON-NLS-1$
        // The combo's storeSelectionToPrefs is called as well as storing the selected text under
        // the field encoding key.
        m_jcbFieldEncoding.storeSelectionToPrefs();
        instance.setValue("XML.normalise", Boolean.toString(m_jcbNormalise.isSelected())); //$NON-NLS-1$
        instance.setValue("XML.nullvalues", Boolean.toString(m_jcbNullValues.isSelected())); //$NON-NLS-1$
        instance.setValue("XML.cdata", Boolean.toString(m_jcbCDataToText.isSelected())); //$NON-NLS-1$
        instance.setValue("XML.declaration", Boolean.toString(m_jcbXMLDeclaration.isSelected())); //$NON-NLS-1$
        instance.setValue("XML.space", Boolean.toString(m_jcbPreserveXMLSpace.isSelected())); //$NON-NLS-1$
        // Preview texts are stored exactly as typed, including blank text; the integer check only
        // changes the field's border and tooltip.
        instance.setValue("XML.xmlPreviewDepth", m_jtfPreviewDepth.getText()); //$NON-NLS-1$
        instance.setValue("XML.xmlPreviewValueLength", m_jtfPreviewLength.getText()); //$NON-NLS-1$

        // Written as "true" or "false", which the Boolean.valueOf check in X_initialise reads
        // back.
        instance.setValue(QNAME_MATCHING, Boolean.toString(m_qname.isSelected()));
    }


    /**
     * Binds one text field to the shared validation; all three document callbacks do the same
     * thing, so insertions, removals and attribute changes are treated alike.
     */
    private class IntegerProcessor implements DocumentListener {

        private final JTextField m_jtfValidate;

        public IntegerProcessor(final JTextField validationTextField) {
            this.m_jtfValidate = validationTextField;
        }

        public void changedUpdate(DocumentEvent e) {
            X_processNewIntegerValue(m_jtfValidate);
        }

        public void insertUpdate(DocumentEvent e) {
            X_processNewIntegerValue(m_jtfValidate);
        }

        public void removeUpdate(DocumentEvent e) {
            X_processNewIntegerValue(m_jtfValidate);
        }


    }

    /**
     * Blank or whitespace-only text counts as valid. Otherwise the untrimmed text must parse as an
     * int, so "12" passes, while " 12", "abc" and an out-of-range value such as "99999999999"
     * throw NumberFormatException and get the error border and tooltip.
     */
    private void X_processNewIntegerValue(final JTextField field) {
        String s = field.getText();
        try {
            if ( s.trim().length() != 0 ) {
                    Integer.parseInt(field.getText());
            }
            // Clearing the tooltip removes any earlier error message once the text becomes valid
            // again.
            field.setBorder(s_emptyBorder);
            field.setToolTipText(null);
        }
        catch (NumberFormatException e) {
            field.setBorder(s_errorBorder);
            field.setToolTipText(GHMessages.XMLPreferences_beIntValue);
        }
        // Notification runs whether or not the text is valid, so listeners see invalid edits too.
        firePreferencesChanged(XMLPreferences.this);
    }
}
