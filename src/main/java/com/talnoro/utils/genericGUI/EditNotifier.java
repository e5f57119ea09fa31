/*
 * Reports every edit made in a component hierarchy to one handler: typing in text components,
 * toggling buttons, choosing in combo boxes, changing spinners and sliders, and changes to table
 * models. Plain push buttons are not edits.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

public final class EditNotifier {

    /** Told of each edit. */
    @FunctionalInterface
    public interface OnEditHandler {
        /** Called after an edit. */
        void onEdit();
    }

    private final OnEditHandler m_handler;
    private final boolean m_followAdded;
    private final DocumentListener m_documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            fire();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            fire();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            fire();
        }
    };
    private final ItemListener m_itemListener = e -> fire();
    private final ChangeListener m_changeListener = e -> fire();
    private final TableModelListener m_tableListener = e -> fire();
    private final ContainerListener m_containerListener = new ContainerListener() {
        @Override
        public void componentAdded(ContainerEvent e) {
            X_attach(e.getChild());
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            // components taken out are left as they are
        }
    };

    private EditNotifier(OnEditHandler handler, boolean followAdded) {
        m_handler = handler;
        m_followAdded = followAdded;
    }

    /** Reports edits in the component and everything inside it now. */
    public static EditNotifier create(OnEditHandler handler, Container root) {
        return create(handler, root, false);
    }

    /**
     * Reports edits in the component and everything inside it now; when followAdded is set,
     * components added to the hierarchy later are listened to as well.
     */
    public static EditNotifier create(OnEditHandler handler, Container root, boolean followAdded) {
        EditNotifier notifier = new EditNotifier(handler, followAdded);
        notifier.X_attach(root);
        return notifier;
    }

    private void fire() {
        m_handler.onEdit();
    }

    private void X_attach(Component c) {
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(m_documentListener);
        } else if (c instanceof JComboBox) {
            JComboBox<?> combo = (JComboBox<?>) c;
            combo.addItemListener(m_itemListener);
            if (combo.isEditable() && combo.getEditor().getEditorComponent() instanceof JTextComponent) {
                ((JTextComponent) combo.getEditor().getEditorComponent()).getDocument().addDocumentListener(m_documentListener);
            }
            return;
        } else if (c instanceof AbstractButton && !(c instanceof JButton)) {
            ((AbstractButton) c).addItemListener(m_itemListener);
        } else if (c instanceof JSpinner) {
            ((JSpinner) c).addChangeListener(m_changeListener);
            return;
        } else if (c instanceof JSlider) {
            ((JSlider) c).addChangeListener(m_changeListener);
        } else if (c instanceof JTable) {
            ((JTable) c).getModel().addTableModelListener(m_tableListener);
            return;
        }
        if (c instanceof Container) {
            Container container = (Container) c;
            if (m_followAdded) {
                container.addContainerListener(m_containerListener);
            }
            for (Component child : container.getComponents()) {
                X_attach(child);
            }
        }
    }
}
