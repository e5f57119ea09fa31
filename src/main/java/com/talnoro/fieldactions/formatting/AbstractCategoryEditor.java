/*
 * Base Swing panel for category editors, and the panel is itself the editor component. Subclasses
 * attach the listeners built by the create methods to their controls. Any state change, action, or
 * text insert or removal then fires the same single property change that registered listeners
 * receive.
 */
package com.talnoro.fieldactions.formatting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An abstract implementation of {@link CategoryEditor}
 * 
 */
abstract class AbstractCategoryEditor extends JPanel implements CategoryEditor {
    private static final String EDITOR_CHANGED = "categoryditorchanged";
    /**
     * Events fired through this support report this panel as their source.
     */
    private final PropertyChangeSupport m_support = new PropertyChangeSupport( this );

    protected final void notifyListeners() {
        // Old value false and new value true always differ, so PropertyChangeSupport never drops
        // the event as unchanged.
        m_support.firePropertyChange( EDITOR_CHANGED, false, true);
    }

    protected final ChangeListener createChangeListener() {
        return new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                notifyListeners();
            }
        };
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
    public void dispose() {}

    @Override
    public JComponent getEditorComponent() {
        return this;
    }

    @Override
    public final void addListener(final PropertyChangeListener l) {
        // Listeners are registered under the one property name that notifyListeners fires, and
        // removeListener must use that same name to find them again.
        m_support.addPropertyChangeListener(EDITOR_CHANGED, l);
    }

    @Override
    public final void removeListener(final PropertyChangeListener l) {
        m_support.removePropertyChangeListener(EDITOR_CHANGED, l);
    }

}
