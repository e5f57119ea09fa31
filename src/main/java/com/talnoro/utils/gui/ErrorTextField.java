package com.talnoro.utils.gui;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that checks its text on every edit. While the text is refused the field shows the
 * error border; the tooltip follows the state, and listeners hear of each change of state.
 */
public abstract class ErrorTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private final List<ErrorWidgetListener> m_listeners = new CopyOnWriteArrayList<ErrorWidgetListener>();
    private boolean m_inErrorState;

    public ErrorTextField() {
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkText();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkText();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkText();
            }
        });
    }

    /**
     * @return true if the text is accepted
     */
    protected abstract boolean isValid(String text);

    /**
     * @return the tooltip shown while the text is refused
     */
    protected abstract String getErrorToolTipText();

    /**
     * @return the tooltip for the given state and text; by default the error tooltip while in
     *         error and none otherwise
     */
    protected String getContextAwareToolTipText(boolean isInErrorState, String text) {
        return isInErrorState ? getErrorToolTipText() : null;
    }

    public void addListener(ErrorWidgetListener listener) {
        if (listener != null) {
            m_listeners.add(listener);
        }
    }

    /**
     * @return true if the text was refused at the last check
     */
    public boolean isInErrorState() {
        return m_inErrorState;
    }

    /**
     * Checks the text, updates border and tooltip, and tells the listeners if the state changed.
     */
    private void checkText() {
        String text = getText();
        boolean inError = !isValid(text);
        if (inError) {
            GeneralGUIUtils.setErrorBorder(this);
        } else {
            GeneralGUIUtils.setNonErrorBorder(this);
        }
        setToolTipText(getContextAwareToolTipText(inError, text));
        if (inError != m_inErrorState) {
            m_inErrorState = inError;
            for (ErrorWidgetListener listener : m_listeners) {
                listener.errorStateChanged(this, inError);
            }
        }
    }
}
