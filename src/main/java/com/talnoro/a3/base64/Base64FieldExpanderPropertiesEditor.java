/*
 * Swing panel for editing Base64 settings: a style combo box and four text fields for the
 * characters at indices 62 and 63, the padding character and the line length. Picking a named
 * style fills the four fields, and typing in any field switches the combo to Custom. The shared
 * m_internalUpdate flag stops these two reactions from triggering each other.
 * setFieldExpanderProperties loads the fields and reselects the matching style, and
 * getFieldExpanderProperties writes the texts back into that same properties object.
 */
package com.talnoro.a3.base64;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class Base64FieldExpanderPropertiesEditor extends JPanel implements IFieldExpanderPropertiesEditor {

	/**
	 * Set only by setFieldExpanderProperties; until then getFieldExpanderProperties saves nothing
	 * and returns null.
	 */
	private FieldExpanderProperties m_properties;

	private final JComboBox m_jcbStyle =  new JComboBox( Base64Constants.Base64Style.values() );
	private final JTextField m_c62  = new JTextField();
	private final JTextField m_c63  = new JTextField();
	private final JTextField m_pad  = new JTextField();
	private final JTextField m_len  = new JTextField();
	/**
	 * True while code, not the user, changes the fields or combo, so the document and item events
	 * raised meanwhile neither force Custom nor fire change events.
	 */
	private boolean m_internalUpdate = false;
	private ChangeListener m_changeListener = null;

	public Base64FieldExpanderPropertiesEditor() {
		m_jcbStyle.setEditable( false );

		buildPanel();
		m_jcbStyle.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if( e.getStateChange() ==  ItemEvent.SELECTED && !m_internalUpdate ) {
					// Indexing values() relies on the combo model being built from the same
					// values() array, in the same order.
					Base64Constants.Base64Style item = Base64Constants.Base64Style.values()[ m_jcbStyle.getSelectedIndex() ];

					if( item != Base64Constants.Base64Style.Custom ) {
						// Set before the setText calls because each one raises document events;
						// without it X_updateSelection would switch the combo straight back to
						// Custom.
						m_internalUpdate = true;
						m_c62.setText( item.getChar62().toString() );
						m_c63.setText( item.getChar63().toString() );

						if( item.getPaddingChar() != null ) {
							m_pad.setText( item.getPaddingChar().toString() );
						} else {
							m_pad.setText( "" );
						}

						m_len.setText( String.valueOf( item.getLineLength() ) );

						// One change event covers the whole style switch rather than one per
						// field.
						X_fireChangeEvent();

						m_internalUpdate = false;
					} else {
						X_fireChangeEvent();
					}
				}
			}
		} );

		DocumentListener listener = new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				X_updateSelection();				
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				X_updateSelection();				
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				X_updateSelection();				
			}
		};

		m_c62.getDocument().addDocumentListener( listener );
		m_c63.getDocument().addDocumentListener( listener );
		m_pad.getDocument().addDocumentListener( listener );
		m_len.getDocument().addDocumentListener( listener );
	}

	private void X_fireChangeEvent() {
		if( m_changeListener != null ) {
			m_changeListener.stateChanged(new ChangeEvent( this ));
		}
	}
	
	private void X_updateSelection() {
		if( !m_internalUpdate ) {
			// Any user edit marks the settings as Custom, even one that reproduces a named style's
			// values.
			m_jcbStyle.setSelectedItem( Base64Constants.Base64Style.Custom );
			X_fireChangeEvent();
		}
	}

	private void buildPanel() {
		// Inner grid of label, gap, field, gap, label, gap, field, in two rows separated by a
		// 5-pixel gap row.
		double[][] sizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}, 
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel panel = new JPanel(new TableLayout(sizes));

		panel.add( new JLabel( GHMessages.Base64FieldExpanderPropertiesEditor_char6 ), "0,0");
		panel.add( m_c62, "2,0");		

		panel.add( new JLabel( GHMessages.Base64FieldExpanderPropertiesEditor_char63 ), "4,0");
		panel.add( m_c63, "6,0");

		panel.add( new JLabel( GHMessages.Base64FieldExpanderPropertiesEditor_padding ), "0,2");
		panel.add( m_pad, "2,2");

		panel.add( new JLabel( GHMessages.Base64FieldExpanderPropertiesEditor_length ), "4,2");
		panel.add( m_len, "6,2");


		double[][] main = {{TableLayout.PREFERRED, 5, TableLayout.FILL}, 
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		setLayout( new TableLayout( main ) );

		add( new JLabel( GHMessages.Base64FieldExpanderPropertiesEditor_style ), "0,0");
		add( m_jcbStyle, "2,0");

		add( panel, "0,2,2,2");
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return "Base 64"; //$NON-NLS-1$
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		if( m_properties != null ) {
			// These keys must match the ones read in setFieldExpanderProperties; texts are stored
			// as typed, so an unparsable length is saved unchanged.
			m_properties.put( "c62_pref", m_c62.getText() );
			m_properties.put( "c63_pref", m_c63.getText() );
			m_properties.put( "pad_pref", m_pad.getText() );
			m_properties.put( "len_pref", m_len.getText() );
		}

		return m_properties;
	}

	@Override
	public void setFieldExpanderProperties(FieldExpanderProperties properties) {
		// Held for the whole load so that the setText calls and the reselection below neither fire
		// change events nor force Custom.
		m_internalUpdate = true;

		String string = properties.get( "c62_pref" );
		// A missing key leaves the field's current text in place.
		if( string != null ) {
			m_c62.setText( string );
		}

		string = properties.get( "c63_pref" );
		if( string != null ) {
			m_c63.setText( string );
		}

		string = properties.get( "pad_pref" );
		if( string != null ) {
			m_pad.setText( string );
		}

		string = properties.get( "len_pref" );
		if( string != null ) {
			m_len.setText( string );
		}

		m_properties = properties;

		// Now re-choose the current value
		try {
			m_jcbStyle.setSelectedItem( X_getStyle( m_c62.getText(), m_c63.getText(), m_pad.getText(), m_len.getText() ) );
		} catch( NumberFormatException e ) {
			m_jcbStyle.setSelectedItem( Base64Constants.Base64Style.Custom );
		}

		m_internalUpdate = false;

	}

	private Base64Constants.Base64Style X_getStyle(String s62, String s63, String sPad, String sLen) {
		
		// Empty texts default to '+', '/', no padding and length 0; non-empty texts are trimmed
		// and only their first character counts, so " -x" gives '-'.
		Character c62 = StringUtils.isNotEmpty(s62) ? s62.trim().charAt( 0 ) : '+';
		Character c63 = StringUtils.isNotEmpty(s63) ? s63.trim().charAt( 0 ) : '/';
		Character pad = StringUtils.isNotEmpty(sPad) ? sPad.trim( ).charAt( 0 ) : null;
		int len = StringUtils.isNotEmpty(sLen) ? Integer.valueOf( sLen.trim() ) : 0;
		
		// Returns the first style in declaration order whose four values all match, and Custom
		// when none does.
		for( Base64Constants.Base64Style style : Base64Constants.Base64Style.values() ) {
			if( style.getChar62() == c62 && style.getChar63() == c63 && style.getLineLength() == len && style.getPaddingChar() == pad ) {
				return style;
			}
		}
		
		return Base64Constants.Base64Style.Custom;
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		m_changeListener  = listener;
	}
}
