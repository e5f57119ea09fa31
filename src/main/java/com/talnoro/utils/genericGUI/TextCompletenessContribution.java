/*
 * A contribution made by one text field: complete while the helper finds the text valid, and
 * vetoed on OK by the helper's message. Listeners hear of every edit of the text.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class TextCompletenessContribution implements CompletenessContribution {

    /** Decides on the text of the field. */
    public interface TextUIHelper {
        /** The text the field starts with, or null to leave it as it is. */
        String getInitialText();

        /** Whether the text is complete. */
        boolean validInput(String text);

        /** Checked on OK: why the text cannot be accepted, or null. */
        String vetoComplete(String text);
    }

    private final TextUIHelper m_helper;
    private final GHTextComponent m_text;
    private final EventListenerList m_listeners = new EventListenerList();

    public TextCompletenessContribution(TextUIHelper helper, GHTextComponent text) {
        m_helper = helper;
        m_text = text;
        String initial = helper.getInitialText();
        if (initial != null) {
            text.setText(initial);
        }
        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                X_fire();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                X_fire();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                X_fire();
            }
        });
    }

    @Override
    public boolean isComplete() {
        return m_helper.validInput(m_text.getText());
    }

    @Override
    public String vetoComplete() {
        return m_helper.vetoComplete(m_text.getText());
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        m_listeners.add(ChangeListener.class, listener);
    }

    private void X_fire() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : m_listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(event);
        }
    }
}
