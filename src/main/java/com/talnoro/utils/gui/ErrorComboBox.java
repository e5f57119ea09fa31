package com.talnoro.utils.gui;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JComboBox;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A combo box that checks its value each time the selection changes and, when editable, as the
 * user types. While the value is refused the box shows the error border and the error tooltip;
 * otherwise its own border and the valid tooltip.
 *
 * @param <E> the type of the items
 */
public abstract class ErrorComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    private boolean m_inErrorState;
    private Border m_nonErrorBorder;

    public ErrorComboBox() {
        super();
        addActionListener(e -> checkSelection(getSelectedItem()));
        // Checks the text in the editor as it is typed.
        ((JTextComponent) getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkEditorText();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkEditorText();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkEditorText();
            }
        });
    }

    private void checkEditorText() {
        if (isEditable()) {
            checkSelection(((JTextComponent) getEditor().getEditorComponent()).getText());
        }
    }

    /**
     * @param selection the selected item, or the text typed into the editor
     * @return true if the value is accepted
     */
    protected abstract boolean isValid(Object selection);

    /**
     * @return the tooltip while the value is accepted
     */
    protected abstract String getValidToolTipText();

    /**
     * @return the tooltip while the value is refused
     */
    protected abstract String getErrorToolTipText(Object selection);

    /**
     * Checks the value, then sets the error state and tooltip to match.
     *
     * @return true if the value is accepted
     */
    public boolean checkSelection(Object selection) {
        boolean valid = isValid(selection);
        setInErrorState(!valid);
        setToolTipText(valid ? getValidToolTipText() : getErrorToolTipText(selection));
        return valid;
    }

    /**
     * Shows the error border, or puts back the border the box had before.
     */
    protected void setInErrorState(boolean inErrorState) {
        if (inErrorState == m_inErrorState) {
            return;
        }
        m_inErrorState = inErrorState;
        if (inErrorState) {
            m_nonErrorBorder = getBorder();
            GeneralGUIUtils.setErrorBorder(this);
        } else {
            setBorder(m_nonErrorBorder);
        }
    }

    /**
     * @return true if the value was refused at the last check
     */
    public boolean isInErrorState() {
        return m_inErrorState;
    }
}
