/*
 * Edits STRING pattern type properties through one tag-aware text field that holds the output
 * pattern, plus the use check box from the base editor. getValue builds a new
 * PatternTypeProperties from the widgets on each call. setValue copies back only the output
 * pattern and use flag and ignores the other fields. The constructor lays out the content pane,
 * then attaches the document listener, then sets the enabled state, using the base class helpers.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentListener;

/**
 * Editor for a Pattern Type Properties of {@link PatternType#STRING}.
 */
class StringPatternTypeEditor extends AbstractPatternTypePropertiesEditor {

    private final JLabel m_formatLabel;
    private final ScrollingTagAwareTextField m_formatTextField;

    @Override
    public PatternType getType() {
        return PatternType.STRING;
    }

    public StringPatternTypeEditor( final TagDataStore tagDataStore ) {
        m_formatLabel = new JLabel( GHMessages.StringPatternTypeEditor_format );
        m_formatTextField = new ScrollingTagAwareTextField( tagDataStore );
        build();
        setListeners();
        setEnabledState();
    }

    @Override
    public PatternTypeProperties getValue() {
        final PatternTypeProperties p = new PatternTypeProperties();
        p.setType( getType() );
        p.setUse( getUseCheckBox().isSelected() );
        p.setOutPattern( m_formatTextField.getText() );
        return p;
    }

    @Override
    public void setValue( final PatternTypeProperties value ) {
        m_formatTextField.setText( value.getOutPattern() );
        getUseCheckBox().setSelected( value.isUse() );
    }

    private void build() {
        final JComponent pane = getContentPane();
        pane.setLayout( new TableLayout(
            new double[][] {
                { 
                    TableLayout.PREFERRED,
                    5,
                    32,
                    TableLayout.FILL },
                { TableLayout.PREFERRED } } ) );

        pane.add( m_formatLabel, "0,0" );
        // The field spans columns 2 and 3, the fixed 32-pixel column plus the filling column, so
        // it starts after a 5-pixel gap and takes the remaining width.
        pane.add( m_formatTextField, "2,0,3,0" );
    }

    private void setListeners() {
        final DocumentListener dl = createDocumentListener();
        m_formatTextField.getDocument().addDocumentListener( dl );
    }
}
