/*
 * Shows four checkboxes, for value, filter, validate and store, and reports which field action
 * categories the user picked. The constructor lays the boxes out in one row and maps each box to
 * its category. It then enables only the categories the node supports and pre-ticks those already
 * enabled on the node. getSelectedCategories and focusOn walk the same map, so the map's order
 * decides which box focusOn picks.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;

import info.clearthought.layout.TableLayout;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A component allowing the user to specify the types they want a rule to apply to.
 */
public final class RuleTypeComponent extends JPanel implements RuleComponent {
    private final JCheckBox m_value = new JCheckBox(GHMessages.RuleTypeComponent_value);
    private final JCheckBox m_filter = new JCheckBox(GHMessages.RuleTypeComponent_filter);
    private final JCheckBox m_validate = new JCheckBox(FieldAction.VALIDATE_STRING);
    private final JCheckBox m_store = new JCheckBox(FieldAction.STORE_STRING);

    /**
     * LinkedHashMap keeps the insertion order (value, filter, validate, store). focusOn relies on
     * that order to pick the first enabled box.
     */
    private final Map<JCheckBox, FieldActionCategory> m_categoryMappings = new LinkedHashMap<JCheckBox, FieldActionCategory>();

    /**
     * Build a rule type component for the given node.
     * @param node
     */
    public RuleTypeComponent(MessageFieldNode node) {
        super();
        // The boxes sit in columns 0, 2, 4 and 6. Columns 1, 3 and 5 are 5-pixel gaps.
        setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5d, TableLayout.PREFERRED, 5d, TableLayout.PREFERRED, 5d, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        add(m_value, "0,0"); //$NON-NLS-1$
        add(m_filter, "2,0"); //$NON-NLS-1$
        add(m_validate, "4,0"); //$NON-NLS-1$
        add(m_store, "6,0"); //$NON-NLS-1$

        m_categoryMappings.put(m_value, FieldActionCategory.VALUE);
        m_categoryMappings.put(m_filter, FieldActionCategory.FILTER);
        m_categoryMappings.put(m_validate, FieldActionCategory.VALIDATE);
        m_categoryMappings.put(m_store, FieldActionCategory.STORE);

        // This call must come after the map is filled, because X_setValue only iterates the map.
        // Called earlier, it would leave every box enabled and unticked.
        X_setValue(node);
    }

    /**
     * @return the categories the user has specified should be stored in the rule cache.
     */
    public Set<FieldActionCategory> getSelectedCategories() {
        Set<FieldActionCategory> ret = new HashSet<FieldActionCategory>();
        for(Map.Entry<JCheckBox, FieldActionCategory> e : m_categoryMappings.entrySet()) {
            JCheckBox c = e.getKey();
            // A box counts only if it is both enabled and selected, so categories the node does
            // not support are never returned. With nothing ticked, the set is empty.
            if(c.isEnabled() && c.isSelected()) {
                ret.add(e.getValue());
            }
        }
        return ret;
    }

    @Override
    public String getTitle() {
        return GHMessages.RuleTypeComponent_copyToCache;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void focusOn() {
        // Focus goes to the first enabled box in map order. If none is enabled, no focus is
        // requested.
        for(JCheckBox b : m_categoryMappings.keySet()) {
            if(b.isEnabled()) {
                b.requestFocusInWindow();
                break;
            }
        }
    }

    private void X_setValue(MessageFieldNode node) {
        Set<FieldActionCategory> categories = node.getSupportedFieldActionCategories();
        for(Map.Entry<JCheckBox, FieldActionCategory> e : m_categoryMappings.entrySet()) {
            JCheckBox b = e.getKey();
            FieldActionCategory cat = e.getValue();
            // For example, if the node supports only VALUE and STORE, the filter and validate
            // boxes are disabled and unticked. The value box is ticked only if
            // isFieldActionEnabled(VALUE) is true for the node.
            b.setEnabled(categories.contains(cat));
            b.setSelected(b.isEnabled() && node.isFieldActionEnabled(cat));
        }
    }
}
