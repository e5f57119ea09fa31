package com.talnoro.swing.ui;

/**
 * A check on the text of a {@link GHTextPane}. A subclass decides in {@link #validateText(String)}
 * and, when it refuses the text, says why with {@link #setValidationText(String)}.
 */
public abstract class AbstractGHTextPaneValidator {

    private String m_validationText;

    /**
     * Checks the text. The reason from an earlier check is cleared first.
     *
     * @param text the text of the pane
     * @return true if the text is accepted
     */
    public final boolean isValid(String text) {
        m_validationText = null;
        return validateText(text);
    }

    /**
     * @param text the text of the pane, never null
     * @return true if the text is accepted
     */
    protected abstract boolean validateText(String text);

    /**
     * Sets why the last check refused the text.
     */
    protected void setValidationText(String validationText) {
        m_validationText = validationText;
    }

    /**
     * @return why the last check refused the text, or null
     */
    public String getValidationText() {
        return m_validationText;
    }
}
