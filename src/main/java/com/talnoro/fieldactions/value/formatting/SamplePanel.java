/*
 * Shows a read-only preview of a field value after tag replacement and formatting with the current
 * FormattingModel, beside a button that runs a TagValueAction for editing tag values. The action
 * holds the tag-replaced text and calls refreshText on this panel whenever it reprocesses tags.
 * The panel stays hidden until a non-null field value is set.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

import info.clearthought.layout.TableLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * This panel will be used for displaying a sample of the formatting that is
 * being worked on.
 */
class SamplePanel   {

    private final TagDataStore m_store;
    private final JComponent m_component;
    private final JTextComponent m_sampleTextComponent;
    private final TagValueAction m_tagAction;
    private String m_fieldValue;
    private FormattingModel m_model;

    SamplePanel( final TagDataStore store ) {
        m_component = new JPanel();
        m_sampleTextComponent = buildSampleTextComponent();
        m_store = store;
        // The sample text component is built before this point because the action calls
        // refreshText back on this panel once a field value is set.
        m_tagAction = new TagValueAction( this, store );
        build();
        m_component.setVisible( false );
    }

    void setFormattingModel( final FormattingModel model ) {
        m_model = model;
        refreshText();
    }

    void setFieldValue( final String fieldValue ) {
        m_fieldValue = fieldValue;
        m_tagAction.setFieldValue( m_fieldValue );
        refreshText();
        // A null field value hides the whole panel, including the tag button.
        m_component.setVisible( ( m_fieldValue != null ) );
    }

    void refreshText() {
        String value = m_tagAction.getTagReplacedText();
        // If formatting throws TagNotFoundException, value keeps the tag-replaced text, so the
        // preview shows it unformatted. A null tag-replaced value skips formatting and leaves an
        // empty string.
        try {
            final StringBuilder b = new StringBuilder();
            if ( value != null ) {
                FormattingUtils.appendText( b, m_model, value, m_store );
            }
            value = b.toString();
        }
        catch ( TagNotFoundException e ) {
            // Do nothing
        }
        m_sampleTextComponent.setText( value );
    }

    JComponent getComponent() {
        return m_component;
    }

    private JTextComponent buildSampleTextComponent() {
        final JTextComponent tc = new JTextField();
        tc.setEditable( false );
        tc.setFocusable( false );
        return tc;
    }

    private void build() {
        m_component.setLayout( new TableLayout(
            new double[][] {
                { 
                    TableLayout.FILL,
                    5,
                    TableLayout.PREFERRED },
                { TableLayout.PREFERRED } } ) );

        m_component.add( m_sampleTextComponent,  "0,0" );
        m_component.add( new JButton( m_tagAction ), "2,0" );
    }
}
