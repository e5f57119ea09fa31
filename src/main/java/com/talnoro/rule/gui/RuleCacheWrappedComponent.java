/*
 * Adds an "ignore rule cache" checkbox beside a field action group editor and carries one node's
 * ignore settings between restoreState and saveState. restoreState has to run first: it records
 * whether the rule cache is enabled on the node's payload and copies the node's ignored categories
 * into a set. with hands that set to the checkbox, and saveState writes the same set back to a
 * node.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.fieldactions.gui.FieldActionGroupEditor;
import com.talnoro.fieldactions.gui.WrappedComponentPart;
import com.talnoro.rule.RuleCacheRegistry;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Adds a field action editor to edit rule cache usage.
 */
public class RuleCacheWrappedComponent implements WrappedComponentPart {
    private Set<FieldActionCategory> m_fieldActions;
    private boolean m_ruleEnabled = false;


    @Override
    public void restoreState(MessageFieldNode node) {
        m_ruleEnabled = RuleCacheRegistry.getInstance().isEnabledOnPayload(node);
        // The node's ignore categories are copied into a new set, so the node is not changed until
        // saveState runs.
        m_fieldActions = new HashSet<FieldActionCategory>(node.getFieldActionCategoryRuleCacheIgnores());
    }

    @Override
    public void saveState(MessageFieldNode field) {
        field.setFieldActionCategoryRuleCacheIgnores(m_fieldActions);
    }

    @Override
    public JComponent with(final FieldActionGroupEditor editor, final JComponent component) {
        final FieldActionCategoryCheckBox b = new FieldActionCategoryCheckBox(editor.getCategory(), m_fieldActions, GHMessages.RuleCacheWrappedComponent_ignoreRuleCache);
        b.setToolTipText(GHMessages.RuleCacheWrappedComponent_useRuleCacheValidate);
        // The listener is added only when the rule cache is enabled on the payload. Any editor
        // change then ticks the checkbox and revalidates the wrapped component.
        if(m_ruleEnabled) {
            editor.addFieldActionEditorListener(new FieldActionEditorListener() {
                @Override
                public void fieldActionEditorChanged() {
                    b.setSelected(true);
                    component.revalidate();
                }
            });
        }
        return b;
    }
}
