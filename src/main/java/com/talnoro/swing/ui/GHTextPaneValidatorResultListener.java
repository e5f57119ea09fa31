package com.talnoro.swing.ui;

/**
 * Told the outcome each time a {@link GHTextPane} checks its text against its validators.
 */
public interface GHTextPaneValidatorResultListener {

    /**
     * A validator refused the text.
     *
     * @param validationText why it was refused, for a tooltip
     */
    void validationFailed(String validationText);

    /**
     * Every validator accepted the text.
     */
    void validationPassed();
}
