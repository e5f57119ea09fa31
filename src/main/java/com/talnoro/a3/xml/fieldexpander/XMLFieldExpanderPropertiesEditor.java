/*
 * Swing panel that edits the XML options held in a field expander's property map: output format,
 * character encoding and five on/off flags. The caller passes a FieldExpanderProperties to
 * setFieldExpanderProperties, which loads each "XML.*" key into its control.
 * getFieldExpanderProperties later writes the controls back into that same object and returns it.
 * A combo selection or checkbox click notifies the one registered ChangeListener, so the caller
 * can tell the settings changed. The constructor builds the controls, lays them out and attaches
 * listeners, in that order.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.XMLPluginConstants;
import com.talnoro.utils.gui.ErrorComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XMLFieldExpanderPropertiesEditor extends JPanel implements IFieldExpanderPropertiesEditor {

	/**
	 * Shared text shown under a horizontal rule at the bottom of every tooltip in the panel.
	 */
	private static final String prefsFragment = GHMessages.XMLFieldExpanderPropertiesEditor_changeXmlOptPrefer;

	private final JComboBox<String> m_format;
	private final JCheckBox m_normalise, m_nullValues, m_dec, m_cdata, m_xmlspace;
	private final JComboBox<String> m_encoding;

	/**
	 * Null until setFieldExpanderProperties is called, so getFieldExpanderProperties returns null
	 * before then.
	 */
	private FieldExpanderProperties m_properties;
	/**
	 * Only one listener is held; setChangeListener replaces any earlier one, and passing null
	 * stops notification.
	 */
	private ChangeListener m_changeListener = null;
	


	public XMLFieldExpanderPropertiesEditor() {
		m_format = new JComboBox<String>(new String[] {XMLFieldExpander.XML_MULTI_LINE, XMLFieldExpander.XML_SINGLE_LINE});
		m_normalise = new JCheckBox(XMLPluginConstants.NORMALISE_EMPTY_TEXT_NODES);
		m_nullValues = new JCheckBox(XMLPluginConstants.SEND_NULL_VALUES);
		m_dec = new JCheckBox(XMLPluginConstants.INCLUDE_XML_DECLARATION);
		m_cdata = new JCheckBox(XMLPluginConstants.CDATA_TO_TEXT);
		m_xmlspace = new JCheckBox(XMLPluginConstants.XMLSPACE);

		// The encoding combo checks its own value: a name is valid only when Charset.forName
		// accepts it, and any exception counts as invalid. This covers null, empty, malformed or
		// unsupported names.
		m_encoding = new ErrorComboBox<String> (){
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean isValid(Object selection) {
				String value = (String) selection;
				try {
					Charset cs = Charset.forName(value);
					if (cs != null) return true;
					return false;
				} catch(Exception e) {
					return false;
				}
			}

			@Override
			protected String getErrorToolTipText(Object selection) {
				String value = (String) selection;
				// Missing or empty text gets a prompt to enter an encoding; any other rejected
				// value is reported with the name inserted into the message.
				if (value==null || value.length() == 0){
					return GHMessages.XMLFieldExpanderPropertiesEditor_pleaseEnterEncoding;
				}
				return MessageFormat.format( GHMessages.XMLFieldExpanderPropertiesEditor_invalidEncoding, value);
			}
			@Override
			protected String getValidToolTipText() {
				return new StringBuilder("<html>") //$NON-NLS-1$
				.append(XMLPluginConstants.ENCODING_TOOLTIP)
				.append("<hr>") //$NON-NLS-1$
				.append(prefsFragment)
				.append("</html>") //$NON-NLS-1$
				.toString();
			}
		};
		// Editable so any charset name can be typed, not just the three listed; typed values are
		// judged by isValid above.
		m_encoding.setEditable(true);
		m_encoding.addItem("UTF-8"); //$NON-NLS-1$
		m_encoding.addItem("UTF-16"); //$NON-NLS-1$
		m_encoding.addItem("ISO-8859-1"); //$NON-NLS-1$

		// Listeners are attached last, so the first addItem, which selects UTF-8, fires no change
		// notification.
		X_buildPanel();
		this.addListeners();
	}

	@Override
	public String getTitle() {
		return "XML"; //$NON-NLS-1$
	}
	
	private void addListeners(){

		// A combo change fires a DESELECTED event for the old item and a SELECTED event for the
		// new one. Forwarding only SELECTED gives one notification per change.
		ItemListener itemListener = new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				if ( e.getStateChange() ==  ItemEvent.SELECTED ){
					X_fireChangeEvent();
				}
			}
		};

		// Checkboxes report through action events, which fire on user clicks but not on
		// setSelected. Loading properties therefore notifies for combo selections but not for
		// checkbox states.
		ActionListener actionListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				X_fireChangeEvent();
			}
		};

		m_format.addItemListener(itemListener);
		m_encoding.addItemListener(itemListener);

		m_normalise.addActionListener(actionListener);
		m_nullValues.addActionListener(actionListener);
		m_dec.addActionListener(actionListener);
		m_cdata.addActionListener(actionListener);
		m_xmlspace.addActionListener(actionListener);

	}

	private void X_buildPanel() {
		// Three columns: label, a 5-pixel gap, and a field that stretches. There are thirteen
		// rows: seven of preferred height with 5-pixel gaps between them, so controls sit on even
		// rows 0 to 12.
		setLayout( new TableLayout( new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
				{ TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED } // Rows
				} ) );
		
		m_format.setToolTipText(new StringBuilder("<html>") //$NON-NLS-1$
								.append(XMLPluginConstants.FORMATTING_HTML_FRAGMENT_TOOLTIP)
								.append("<hr>") //$NON-NLS-1$
								.append(prefsFragment)
								.append("</html>") //$NON-NLS-1$
								.toString());

		m_normalise.setToolTipText(new StringBuilder("<html>") //$NON-NLS-1$
								.append(XMLPluginConstants.NORMALISE_EMPTY_TEXT_NODES_HTML_FRAGMENT_TOOLTIP)
								.append("<hr>") //$NON-NLS-1$
								.append(prefsFragment)
								.append("</html>") //$NON-NLS-1$
								.toString());

		m_nullValues.setToolTipText(new StringBuilder("<html>") //$NON-NLS-1$
								.append(XMLPluginConstants.SEND_NULL_VALUES_HTML_FRAGMENT_TOOLTIP)
								.append("<hr>") //$NON-NLS-1$
								.append(prefsFragment)
								.append("</html>") //$NON-NLS-1$
								.toString());

		m_dec.setToolTipText(new StringBuilder("<html>") //$NON-NLS-1$
								.append(XMLPluginConstants.INCLUDE_XML_DECLARATION_HTML_FRAGMENT_TOOLTIP)
								.append("<hr>") //$NON-NLS-1$
								.append(prefsFragment)
								.append("</html>") //$NON-NLS-1$
								.toString());

		m_cdata.setToolTipText(new StringBuilder("<html>") //$NON-NLS-1$
								.append(XMLPluginConstants.CDATA_TO_TEXT_HTML_FRAGMENT_TOOLTIP)
								.append("<hr>") //$NON-NLS-1$
								.append(prefsFragment)
								.append("</html>") //$NON-NLS-1$
								.toString());

		m_xmlspace.setToolTipText(new StringBuilder("<html>") //$NON-NLS-1$
								.append(XMLPluginConstants.XMLSPACE_TOOLTIP)
								.append("<hr>") //$NON-NLS-1$
								.append(prefsFragment)
								.append("</html>") //$NON-NLS-1$
								.toString());

		// TableLayout constraints are "col,row" for one cell or "col1,row1,col2,row2" for a span.
		// The checkboxes below span columns 0 to 2 because they have no separate label.
		add( new JLabel( XMLPluginConstants.FORMATTING ), "0,0" ); //$NON-NLS-1$
		add( m_format, "2,0" ); //$NON-NLS-1$

		add( new JLabel( XMLPluginConstants.ENCODING ), "0,2" ); //$NON-NLS-1$
		add( m_encoding, "2,2" ); //$NON-NLS-1$

		add( m_normalise, "0,4,2,4" ); //$NON-NLS-1$
		add( m_nullValues, "0,6,2,6" ); //$NON-NLS-1$
		add( m_dec, "0,8,2,8" ); //$NON-NLS-1$
		add( m_cdata, "0,10,2,10" ); //$NON-NLS-1$
		add( m_xmlspace, "0,12,2,12" ); //$NON-NLS-1$
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		// Control states are written into the stored map only if one was set. Flags are stored as
		// "true" or "false" strings: a ticked declaration box gives XML.declaration=true. Format
		// and encoding are stored as whatever item the combos currently hold.
		if ( m_properties != null ) {
			m_properties.put("XML.xmlFormat", (String) m_format.getSelectedItem()); //$NON-NLS-1$
			m_properties.put("XML.normalise", Boolean.toString(m_normalise.isSelected())); //$NON-NLS-1$
			m_properties.put("XML.declaration", Boolean.toString(m_dec.isSelected())); //$NON-NLS-1$
			m_properties.put("XML.cdata", Boolean.toString(m_cdata.isSelected())); //$NON-NLS-1$
			m_properties.put("XML.nullvalues", Boolean.toString(m_nullValues.isSelected())); //$NON-NLS-1$
			m_properties.put("XML.encoding", (String) m_encoding.getSelectedItem()); //$NON-NLS-1$
			m_properties.put("XML.space", Boolean.toString(m_xmlspace.isSelected())); //$NON-NLS-1$
		}
		return m_properties;
	}

	@Override
	public void setFieldExpanderProperties( FieldExpanderProperties properties ) {
		// properties must not be null, since it is dereferenced at once. It is kept by reference,
		// so a later getFieldExpanderProperties updates this same object.
		m_properties = properties;

		// If the stored format is not one of the two items, the non-editable combo keeps its
		// current selection.
		String format = properties.get( "XML.xmlFormat"); //$NON-NLS-1$
		m_format.setSelectedItem(format);

		String encoding = properties.get( "XML.encoding"); //$NON-NLS-1$
		m_encoding.setSelectedItem(encoding);

		// Boolean.valueOf is true only for "true" in any letter case. A missing key (null) or any
		// other text leaves the box unticked.
		m_dec.setSelected(Boolean.valueOf(properties.get( "XML.declaration"))); //$NON-NLS-1$
		m_normalise.setSelected(Boolean.valueOf(properties.get( "XML.normalise"))); //$NON-NLS-1$
		m_nullValues.setSelected(Boolean.valueOf(properties.get( "XML.nullvalues"))); //$NON-NLS-1$
		m_cdata.setSelected(Boolean.valueOf(properties.get( "XML.cdata"))); //$NON-NLS-1$
		m_xmlspace.setSelected(Boolean.valueOf(properties.get( "XML.space"))); //$NON-NLS-1$
	}

	/**
	 * Does nothing until a listener is set; the event's source is this panel.
	 */
	private void X_fireChangeEvent() {
		if (m_changeListener!=null){
			m_changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		m_changeListener = listener;
	}
}
