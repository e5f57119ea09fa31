/*
 * Swing panel that edits a NumberCategory's fraction digit count with a spinner and its grouping
 * flag with a check box. The constructor creates the components, lays them out in a two-by-two
 * TableLayout grid and then wires them to listeners supplied by AbstractCategoryEditor. getValue
 * builds a fresh category from the widgets each time, and setValue copies a category's settings
 * back into them.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Number category editor panel.
 *
 */
class NumberCategoryEditor extends AbstractCategoryEditor {

    private final JLabel m_fractionLabel;
    private final JSpinner m_fractionSpinner;
    private final JLabel m_groupLabel;
    private final JCheckBox m_groupCheckBox;

    public NumberCategoryEditor() {
        m_fractionLabel = new JLabel(GHMessages.NumberCategoryEditor_decimalPlace);
        // Starts at 2 and steps by 1 between 0 and 30; the model holds Integer values, which
        // getValue unboxes.
        m_fractionSpinner = new JSpinner(new SpinnerNumberModel(2, 0, 30, 1));
        m_groupLabel = new JLabel(GHMessages.NumberCategoryEditor_useSeparator);
        m_groupCheckBox = new JCheckBox();
        // The components must exist before they are laid out and before listeners are attached to
        // them.
        X_build();
        X_setlisteners();
    }


    @Override
    public Category getValue() {
        // Returns a new category on each call, never the one passed to setValue.
        final NumberCategory newValue = new NumberCategory();
        newValue.setFractionDigits(((Integer) m_fractionSpinner.getValue()).intValue());
        newValue.setGroup(m_groupCheckBox.isSelected());
        return newValue;
    }

    @Override
    public void setValue(final Category value)
    {
        // Any other category type is ignored, leaving the widgets as they were.
        if (value instanceof NumberCategory) {
            final NumberCategory numberValue = (NumberCategory) value;
            // Changing the spinner value here notifies its change listener; setSelected on the
            // check box does not fire its action listener.
            m_fractionSpinner.setValue(Integer.valueOf(numberValue.getFractionDigits()));
            m_groupCheckBox.setSelected(numberValue.isGroup());
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Enabling or disabling the panel alone does not reach its children, so each child is set
        // explicitly.
        m_fractionLabel.setEnabled(enabled);
        m_fractionSpinner.setEnabled(enabled);
        m_groupLabel.setEnabled(enabled);
        m_groupCheckBox.setEnabled(enabled);
    }

    /**
     * Build.
     */
    private void X_build()
    {
        setLayout(new BorderLayout());
        add(X_buildCenterComponent(), BorderLayout.CENTER);
    }

    /**
     * Builds the center component.
     * @return The center component.
     */
    private JComponent X_buildCenterComponent()
    {
        // Columns and rows are each preferred size, a 5-pixel gap, then preferred size;
        // constraints read "column,row", so the labels sit in column 0 and the editors in column
        // 2.
        final JPanel ret = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        ret.add(m_fractionLabel, "0,0");
        ret.add(m_fractionSpinner, "2,0");
        ret.add(m_groupLabel, "0,2");
        ret.add(m_groupCheckBox, "2,2");
        return ret;
    }

    /**
     * Set listeners.
     */
    private void X_setlisteners()
    {
        // Spinner edits are reported through a change listener, and check box toggles through an
        // action listener.
        m_fractionSpinner.addChangeListener(createChangeListener());
        m_groupCheckBox.addActionListener(createActionListener());
    }

}
