/*
 * Swing panel that edits an AlignmentProperties through a length choice (none, or custom with a
 * spinner), three justification buttons, left and right padding fields and a trim check box.
 * getValue builds a fresh AlignmentProperties from the controls, and setValue pushes one back into
 * them. setupInternalState enables or disables controls according to the length and justification
 * choices. Every edit fires PANEL_UPDATED through the panel's own bound-property support, so an
 * owner can listen for it.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
class AlignmentPropertiesEditor extends JPanel {
    /**
     * Always fired with old value false and new value true, so the event is never suppressed as
     * unchanged.
     */
    public static final String PANEL_UPDATED = "common_controls_panel_updated";

    private final JLabel m_lengthLabel = new JLabel(GHMessages.AlignmentPropertiesEditor_length);
    private final JRadioButton m_lengthNoneRadioButton = new JRadioButton(GHMessages.AlignmentPropertiesEditor_none);
    private final JRadioButton m_lengthCustomRadioButton = new JRadioButton(GHMessages.AlignmentPropertiesEditor_custom);
    /**
     * The spinner starts at 10 and accepts whole numbers from 0 to 99 in steps of 1.
     */
    private final JSpinner m_lengthCustomSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 99, 1));
    private final JLabel m_justificationLabel = new JLabel(GHMessages.AlignmentPropertiesEditor_justification);
    private final JRadioButton m_justLeftRadioButton = new JRadioButton(GHMessages.AlignmentPropertiesEditor_left1);
    private final JRadioButton m_justRightRadioButton = new JRadioButton(GHMessages.AlignmentPropertiesEditor_right1);
    private final JRadioButton m_justCenterRadioButton = new JRadioButton(GHMessages.AlignmentPropertiesEditor_center);
    private final JLabel m_paddingLabel = new JLabel(GHMessages.AlignmentPropertiesEditor_character);
    private final JLabel m_paddingLeftLabel = new JLabel(GHMessages.AlignmentPropertiesEditor_left2);
    /**
     * The formatter comes from FormattingUtils with the pattern "*"; setColumns(3) in the
     * constructor only sets the display width.
     */
    private final JFormattedTextField m_paddingLeftTextField = new JFormattedTextField(FormattingUtils.createMaskFormatter("*"));
    private final JLabel m_paddingRightLabel = new JLabel(GHMessages.AlignmentPropertiesEditor_right2);
    private final JFormattedTextField m_paddingRightTextField = new JFormattedTextField(FormattingUtils.createMaskFormatter("*"));
    private final JCheckBox m_trimCheckBox = new JCheckBox(GHMessages.AlignmentPropertiesEditor_trimTooLong);

    AlignmentPropertiesEditor() {
        m_paddingLeftTextField.setColumns(3);

        m_paddingRightTextField.setColumns(3);

        // Order matters. X_build creates the button groups and preselects None and Left.
        // setupInternalState then greys out the controls that depend on that None default.
        // Listeners are attached last, so this setup fires no PANEL_UPDATED.
        X_build();
        setupInternalState();
        X_setListeners();
    }

    AlignmentProperties getValue() {
        final AlignmentProperties ret = new AlignmentProperties();
        // Length mode comes from the Custom button alone. The spinner value is copied even when
        // None is selected, so the entered length is kept in the result.
        ret.setCustomLength(m_lengthCustomRadioButton.isSelected());
        // The cast holds because the SpinnerNumberModel was built from int arguments and so holds
        // Integer values.
        ret.setCustomLength((Integer)m_lengthCustomSpinner.getValue());
        ret.setLeftChar(m_paddingLeftTextField.getText());
        ret.setRightChar(m_paddingRightTextField.getText());
        // Resolves to CENTER whenever neither Left nor Right is selected.
        ret.setJustification(X_getJustification());
        ret.setTrim(m_trimCheckBox.isSelected());
        return ret;
    }

    void setValue(final AlignmentProperties value) {
        m_lengthCustomRadioButton.setSelected(value.isCustomLength());
        m_lengthNoneRadioButton.setSelected(!value.isCustomLength());
        m_lengthCustomSpinner.setValue(value.getCustomLength());
        m_paddingLeftTextField.setText(value.getLeftChar());
        m_paddingRightTextField.setText(value.getRightChar());
        // Selects the matching radio button, and the shared ButtonGroup clears the other two.
        X_setJustification(value.getJustification());
        m_trimCheckBox.setSelected(value.isTrim());
    }

    /**
     * Does nothing while the panel itself is disabled. Both branches set the same group of
     * dependent controls. The length label and the two length buttons are never touched here, so
     * the length mode can always be changed.
     */
    void setupInternalState() {
        if (isEnabled()) {
            // With no custom length, every justification, padding, spinner and trim control and
            // its label is greyed out.
            if (m_lengthNoneRadioButton.isSelected()) {
                m_paddingLeftTextField.setEnabled(false);
                m_paddingRightTextField.setEnabled(false);
                m_justLeftRadioButton.setEnabled(false);
                m_justRightRadioButton.setEnabled(false);
                m_justCenterRadioButton.setEnabled(false);
                m_lengthCustomSpinner.setEnabled(false);
                m_trimCheckBox.setEnabled(false);
                m_paddingLabel.setEnabled(false);
                m_paddingLeftLabel.setEnabled(false);
                m_paddingRightLabel.setEnabled(false);
                m_justificationLabel.setEnabled(false);
            } else if (m_lengthCustomRadioButton.isSelected()) {
                m_justLeftRadioButton.setEnabled(true);
                m_justRightRadioButton.setEnabled(true);
                m_justCenterRadioButton.setEnabled(true);
                m_paddingLabel.setEnabled(true);
                m_paddingLeftLabel.setEnabled(true);
                m_paddingRightLabel.setEnabled(true);
                m_justificationLabel.setEnabled(true);
                m_trimCheckBox.setEnabled(true);
                m_lengthCustomSpinner.setEnabled(true);
                // The padding fields are left to X_buildPaddingState, because which of them are
                // enabled depends on the justification.
                X_buildPaddingState();
            }
        }
    }

    private Justification X_getJustification() {
        // Exactly one button is selected at any time, since the three share a ButtonGroup and Left
        // is preselected; the final branch therefore means Center.
        if (m_justLeftRadioButton.isSelected()) {
            return Justification.LEFT;
        } else if (m_justRightRadioButton.isSelected()) {
            return Justification.RIGHT;
        } else {
            return Justification.CENTER;
        }
    }

    private void X_setJustification(final Justification justification) {
        // AlignmentProperties never hands out a null justification, so this switch always matches
        // one of the three cases.
        switch (justification) {
            case LEFT:
                m_justLeftRadioButton.setSelected(true);
                break;
            case RIGHT:
                m_justRightRadioButton.setSelected(true);
                break;
            case CENTER:
                m_justCenterRadioButton.setSelected(true);
                break;
        }
    }

    private void X_build() {
        // Columns alternate 5-pixel gaps with preferred-size cells, giving a label column 1 and a
        // control column 3. Rows 1, 3, 5 and 7 hold length, justification, padding and trim.
        setLayout(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        // Trim starts checked in a new editor, whereas AlignmentProperties itself defaults trim to
        // false.
        m_trimCheckBox.setSelected(true);
        add(m_lengthLabel, "1,1");
        add(X_createLengthPanel(), "3,1");
        add(m_justificationLabel, "1,3");
        add(X_createJustificationPanel(), "3,3");
        add(m_paddingLabel, "1,5");
        add(X_createPaddingPanel(), "3,5");
        // The cell "1,7,3,7" spans the trim check box across both the label and control columns.
        add(m_trimCheckBox, "1,7,3,7");
    }

    private JPanel X_createLengthPanel() {
        final JPanel ret = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED } }));
        final ButtonGroup bg = new ButtonGroup();
        bg.add(m_lengthNoneRadioButton);
        bg.add(m_lengthCustomRadioButton);
        // None is preselected, so a fresh editor starts with custom length off.
        m_lengthNoneRadioButton.setSelected(true);
        ret.add(m_lengthNoneRadioButton, "0,0");
        ret.add(m_lengthCustomRadioButton, "2,0");
        ret.add(m_lengthCustomSpinner, "4,0");

        return ret;
    }

    private JPanel X_createJustificationPanel() {
        final JPanel ret = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED } }));
        final ButtonGroup bg = new ButtonGroup();
        bg.add(m_justLeftRadioButton);
        bg.add(m_justRightRadioButton);
        bg.add(m_justCenterRadioButton);
        // Left is preselected, so X_getJustification never reads an empty group.
        m_justLeftRadioButton.setSelected(true);
        ret.add(m_justLeftRadioButton, "0,0");
        ret.add(m_justRightRadioButton, "2,0");
        ret.add(m_justCenterRadioButton, "4,0");

        return ret;
    }

    private JPanel X_createPaddingPanel() {
        final JPanel ret = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED } }));
        ret.add(m_paddingLeftLabel, "0,0");
        ret.add(m_paddingLeftTextField, "2,0");
        ret.add(m_paddingRightLabel, "4,0");
        ret.add(m_paddingRightTextField, "6,0");

        return ret;
    }

    private void X_buildPaddingState() {
        // Center enables both padding fields and Left enables only the right one. The else case,
        // which is Right, enables only the left one.
        if (m_justCenterRadioButton.isSelected()) {
            m_paddingLeftTextField.setEnabled(true);
            m_paddingRightTextField.setEnabled(true);
        } else if (m_justLeftRadioButton.isSelected()) {
            m_paddingLeftTextField.setEnabled(false);
            m_paddingRightTextField.setEnabled(true);
        } else {
            m_paddingLeftTextField.setEnabled(true);
            m_paddingRightTextField.setEnabled(false);
        }
    }

    private void X_setListeners() {
        final ActionListener buttonAL = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Enablement is recomputed before firing, so listeners observe the updated control
                // states.
                setupInternalState();
                firePropertyChange(PANEL_UPDATED, false, true);
            }
        };
        m_lengthNoneRadioButton.addActionListener(buttonAL);
        m_lengthCustomRadioButton.addActionListener(buttonAL);
        m_justLeftRadioButton.addActionListener(buttonAL);
        m_justRightRadioButton.addActionListener(buttonAL);
        m_justCenterRadioButton.addActionListener(buttonAL);
        // Spinner, padding-text and trim edits do not change which controls are enabled, so they
        // only fire the event.
        m_lengthCustomSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                firePropertyChange(PANEL_UPDATED, false, true);
            }
        });

        final DocumentListener dl = new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                firePropertyChange(PANEL_UPDATED, false, true);
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                firePropertyChange(PANEL_UPDATED, false, true);
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {}
        };
        m_paddingLeftTextField.getDocument().addDocumentListener(dl);
        m_paddingRightTextField.getDocument().addDocumentListener(dl);
        m_trimCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                firePropertyChange(PANEL_UPDATED, false, true);
            }
        });
    }
}
