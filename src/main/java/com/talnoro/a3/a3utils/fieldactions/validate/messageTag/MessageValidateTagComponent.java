/*
 * Swing editor for the tag-based validate action. A tag selector, which can be switched off, sits
 * above an exception-rule editor. Selecting a tag, toggling the selector or editing the rules
 * fires an editor-changed event. stopEditing writes the selected tag, the selector's enabled state
 * and the rules into the action.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.messageTag;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagSelectorListener;
import com.talnoro.tags.gui.components.TagSelectorPanel;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

/**
 * A gui component which will allow the user to select the tag which is used to
 * validate with.
 *
 * i will also allow the user to opt out of the selection and just use the
 * message as it is on the node.
 *
 */
public class MessageValidateTagComponent extends FieldActionComponent {

    /**
     * Created lazily by getTagSelectorPanel, the first time buildPanel calls it.
     */
    private TagSelectorPanel m_tagSelectorPanel = null;
    private RuleEditor m_ruleEditor;

    public MessageValidateTagComponent(FieldAction fieldAction, TagDataStore tagDataStore) {
        super(fieldAction, tagDataStore);

        // This call must stay in the constructor, because stopEditing relies on m_ruleEditor and
        // the selector panel existing.
        buildPanel();
    }

    // //////////////////////////////////////////////////////////////////////////
    // LAYOUT
    // //////////////////////////////////////////////////////////////////////////

    protected void buildPanel() {
        // Rows are the tag selector, a 5-pixel gap, and the rule editor.
        double size[][] = {
                { 0, TableLayout.FILL, 10 }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        setLayout(new TableLayout(size));

        setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));

        m_ruleEditor = new RuleEditor(((MessageValidateTagAction) getFieldAction()).getProcessRules(),
                GHMessages.MessageValidateTagComponent_exceptions);
        m_ruleEditor.getEditorComponent().addPropertyChangeListener(RuleEditor.TEXT_CHANGED_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireEditorChanged();
            }
        });

        add(getTagSelectorPanel(), "1, 0");
        add(m_ruleEditor.getEditorComponent(), "1, 2");
    }

    private TagSelectorPanel getTagSelectorPanel() {
        if (m_tagSelectorPanel == null) {

            // The selector setup needs only the tag expression API; stopEditing casts the same
            // action to MessageValidateTagAction.
            final TagExpressionAction tea = (TagExpressionAction) getFieldAction();

            m_tagSelectorPanel = new TagSelectorPanel(getTagDataStore(), GHMessages.MessageValidateTagComponent_validateTag, false);
            getTagSelectorPanel().setSelectedTag(tea.getExpression());
            // The selector is enabled only when the action uses tags and has a non-empty
            // expression; for example, useTags with an empty expression starts disabled.
            getTagSelectorPanel().setSelectorEnabled(
                    tea.isUseTags() && tea.getExpression() != null && tea.getExpression().length() > 0);
            // The listener is set after the initial tag and enabled state, so that setup cannot
            // reach it.
            m_tagSelectorPanel.setTagSelectorListener(new TagSelectorListener() {
                @Override
                public void tagSelected(String tagName) {
                    fireEditorChanged();
                }

                @Override
                public void tagEnabled(boolean isEnabled) {
                    fireEditorChanged();
                }
            });
        }

        return m_tagSelectorPanel;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Implementation methods
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public void cancelEditing() {

    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean stopEditing() {

        MessageValidateTagAction action = (MessageValidateTagAction) getFieldAction();
        if (action != null) {
            action.setExpression(getTagSelectorPanel().getSelectedTag());
            // The tag flag comes from the selector's enabled state, not from checking the text for
            // tags.
            action.setUseTags(getTagSelectorPanel().isSelectorEnabled());
            // The rules are replaced wholesale with the editor's non-blank trimmed lines.
            action.clearProcessRules();

            String rules[] = m_ruleEditor.getRules();
            for (String rule : rules) {
                action.addProcessRule(rule);
            }

            return true;
        }
        return true;
    }
}
