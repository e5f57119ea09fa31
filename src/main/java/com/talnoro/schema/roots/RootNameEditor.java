package com.talnoro.schema.roots;

import com.talnoro.schema.Schema;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JLabel;

/**
 * This is the label used as a combo box's editor.
 * This is independent of the renderer which is used to show the options in the drop down.
 */
class RootNameEditor implements ComboBoxEditor, FocusListener {

    /**
     * A JLabel makes the combo box display-only: nothing can be typed, so getItem only ever
     * reflects items passed to setItem.
     */
    private final JLabel m_editor;
    private Object m_oldValue;
    private final Schema m_schema;


    RootNameEditor( final Schema schema ) {
        m_schema = schema;
        m_editor = new JLabel( "" ); //$NON-NLS-1$
        // The 5 pixel left inset keeps the text off the combo box's edge.
        m_editor.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
    }

    @Override
    public Component getEditorComponent() {
      return m_editor;
    }

    @Override
    public void setItem(Object anObject) {
        // A null or empty item blanks the label but leaves m_oldValue as it was, so getItem keeps
        // returning the last non-empty item.
        if (anObject == null || anObject.toString().equals("")) { //$NON-NLS-1$
            m_editor.setText("");    //$NON-NLS-1$
            m_editor.setToolTipText(""); //$NON-NLS-1$
            m_editor.setIcon( null );
        }
        else {
            final String value = anObject.toString();
            m_editor.setToolTipText( value );
            // The tooltip shows the raw item text while the label shows the schema's rendering of
            // it.
            setEditorValue( SchemaRootUtils.getRootRenderingString( m_schema, value ) );
            m_oldValue = anObject;
        }
    }

    /**
     * set the text which should be used as the root in the editor
     */
    private void setEditorValue( final String newValue ) {
        m_editor.setText( newValue );
    }

    @Override
    public Object getItem() {
        return m_oldValue;
    }

    @Override
    public void selectAll() {
        m_editor.requestFocus();
    }

    //  focus listener methods
    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * No action events are ever fired, since the label cannot be edited.
     */
    @Override
    public void addActionListener(ActionListener l) {
    }

    @Override
    public void removeActionListener(ActionListener l) {
    }
}
