/*
 * Swing panel that edits a NumberCategory, with a spinner for decimal places and a checkbox for
 * grouping. setValue copies a category into the controls, and getValue builds a new category from
 * them. Changes are reported through listeners supplied by the base editor.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class NumberCategoryEditor extends AbstractCategoryEditor {

    private final JLabel m_fractionLabel = new JLabel(GHMessages.NumberCategoryEditor_decimalPlace);

    /**
     * Starts at 2, matching NumberCategory's default, and allows 0 to 30 in steps of 1.
     */
    private final JSpinner m_fractionSpinner = new JSpinner(new SpinnerNumberModel(2, 0, 30, 1));

    private final JLabel m_groupLabel = new JLabel(GHMessages.NumberCategoryEditor_useSeparator);

    private final JCheckBox m_groupCheckBox = new JCheckBox();

    /**
     * Constructor
     */
    public NumberCategoryEditor() {
        X_build();
        X_setlisteners();
    }

    @Override
    public Category getValue() {
        NumberCategory newValue = new NumberCategory();
        // The cast relies on the number model holding Integer values.
        newValue.setFractionDigits((Integer) m_fractionSpinner.getValue());
        newValue.setGroup(m_groupCheckBox.isSelected());

        return newValue;
    }

    @Override
    public void setValue(Category value) {
        // Other category types are ignored, and the controls keep their current values.
        if (value instanceof NumberCategory) {
            NumberCategory numberValue = (NumberCategory) value;
            m_fractionSpinner.setValue(numberValue.getFractionDigits());

            m_groupCheckBox.setSelected(numberValue.isGroup());
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        // Each child control is toggled as well, because disabling the panel alone leaves its
        // children enabled.
        super.setEnabled(enabled);

        m_fractionLabel.setEnabled(enabled);
        m_fractionSpinner.setEnabled(enabled);

        m_groupLabel.setEnabled(enabled);
        m_groupCheckBox.setEnabled(enabled);
    }

    /**
     * Build the GUI
     */
    private void X_build() {
        setLayout(new BorderLayout());

        add(X_buildCenterComponent(), BorderLayout.CENTER);

    }

    private JComponent X_buildCenterComponent() {
        // TableLayout grid with a 5-pixel gap column and gap row. Constraints read "column,row",
        // so labels sit in column 0 and controls in column 2.
        JPanel ret = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, // Columns
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } })); // Rows

        ret.add(m_fractionLabel, "0,0"); //$NON-NLS-1$
        ret.add(m_fractionSpinner, "2,0"); //$NON-NLS-1$

        ret.add(m_groupLabel, "0,2"); //$NON-NLS-1$
        ret.add(m_groupCheckBox, "2,2"); //$NON-NLS-1$

        return ret;
    }

    private void X_setlisteners() {
        m_fractionSpinner.addChangeListener(createChangeListener());
        m_groupCheckBox.addActionListener(createActionListener());
    }

}
