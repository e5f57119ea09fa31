/*
 * Base for pattern-type property editors whose controls sit in a titled panel headed by a custom
 * check box. Toggling the check box enables or disables the whole content pane to match its state
 * and then notifies listeners. Subclasses wire their own controls through the create methods, so
 * their edits fire the same single editor-changed event.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

abstract class AbstractPatternTypePropertiesEditor implements PatternTypePropertiesEditor {
    private static final String EDITOR_CHANGED = "patterntypepropseditorchanged";
    private final PropertyChangeSupport m_support = new PropertyChangeSupport( this );

    private final JCheckBox m_useCheckBox = new JCheckBox(GHMessages.AbstractPatternTypePropertiesEditor_custom);
    /**
     * The check box is handed to the titled panel, and getContentPane exposes the panel's content
     * area to subclasses.
     */
    private final ButtonTitledPanel m_component = new ButtonTitledPanel(m_useCheckBox);
    
    public AbstractPatternTypePropertiesEditor() {
        // Only wires the check box. The content pane's enabled state is first updated when the
        // check box fires an action, or when a subclass calls setEnabledState.
        addListener();
    }

    protected final void notifyListeners() {
        // Old false and new true always differ, so each call fires an event.
        m_support.firePropertyChange( EDITOR_CHANGED, false, true);
    }

    protected final JCheckBox getUseCheckBox() {
        return m_useCheckBox;
    }
    
    protected final ActionListener createActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                notifyListeners();
            }
        };
    }
    
    protected final DocumentListener createDocumentListener() {
        return new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                notifyListeners();
            }
            
            @Override
            public void insertUpdate(final DocumentEvent e) {
                notifyListeners();
            }
            
            @Override
            public void changedUpdate(final DocumentEvent e) {}
        };
    }

    @Override
    public final void addListener(final PropertyChangeListener l) {
        m_support.addPropertyChangeListener(EDITOR_CHANGED, l);
    }

    @Override
    public final void removeListener(final PropertyChangeListener l) {
        m_support.removePropertyChangeListener(EDITOR_CHANGED, l);
    }

    @Override
    public JComponent getEditorComponent() {
        return m_component;
    }
    
    protected final JComponent getContentPane() {
        return m_component.getContentPane();
    }

    /**
     * Not final, so subclasses may override it. The base version enables every component in the
     * content pane when the check box is selected and disables them otherwise.
     */
    protected void setEnabledState() {
        GeneralGUIUtils.setEnabled(getContentPane(), getUseCheckBox().isSelected());
    }
    
    private void addListener() {
        getUseCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Enabled state is updated before listeners are notified, so a listener sees
                // controls that already match the check box.
                setEnabledState();
                notifyListeners();
            }
        });
    }

}
