/*
 * Swing editor panel for a tag-expression field action, showing a single tag selector on a
 * TableLayout grid inside an etched border. The selector is built lazily and seeded from the
 * action's expression and use-tags flag. Any tag selection or enable change notifies listeners
 * through fireEditorChanged. Edits stay in the panel until stopEditing writes them back to the
 * action; there is no editing session to cancel.
 */
package com.talnoro.a3.a3utils.fieldactions.modify.messageTag;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagSelectorListener;
import com.talnoro.tags.gui.components.TagSelectorPanel;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;

public class MessageTagActionComponent extends FieldActionComponent {
    private TagSelectorPanel m_tagDataSelector = null;

    /**
     * Constructs a new instance of MessageTagActionComponent.
     * 
     * @param fieldAction
     *            - field action instance to edit.
     * @param tagDataStore
     *            - tag data store to use for display.
     */
    public MessageTagActionComponent(FieldAction fieldAction, TagDataStore tagDataStore) {
        super(fieldAction, tagDataStore);
        buildPanel();
    }

    /**
     * Creates the layout for this component.
     */
    protected void buildPanel() {
        // The columns are 10-pixel margins around a filling centre, and the rows are a 10-pixel
        // top gap above a preferred-height row. That makes cell 1,1 the content cell.
        double[][] size = { { 10, TableLayout.FILL, 10 }, { 10, TableLayout.PREFERRED } };
        setLayout(new TableLayout(size));
        setBorder(BorderFactory.createEtchedBorder());

        add(getTagSelectorPanel(), "1,1"); //$NON-NLS-1$
    }

    /**
     * Helper method to create the tag selector.
     * 
     * @return Tag data selector panel.
     */
    protected TagSelectorPanel getTagSelectorPanel() {
        // The field is assigned before the nested getTagSelectorPanel calls, so those calls return
        // the same instance instead of recursing. The field action must be a TagExpressionAction,
        // or the casts throw.
        if (m_tagDataSelector == null) {
            m_tagDataSelector = new TagSelectorPanel(getTagDataStore(), GHMessages.MessageTagActionComponent_selectTag, false);
            getTagSelectorPanel().setSelectedTag(((TagExpressionAction) getFieldAction()).getExpression());
            getTagSelectorPanel().setSelectorEnabled(((TagExpressionAction) getFieldAction()).isUseTags());

            m_tagDataSelector.setTagSelectorListener(new TagSelectorListener() {
                @Override
				public void tagEnabled(boolean isEnabled) {
                    fireEditorChanged();
                }

                @Override
				public void tagSelected(String tagName) {
                    fireEditorChanged();
                }
            });
        }
        return m_tagDataSelector;
    }

    // implementation of abstract FieldActionComponent methods

    /**
     * If there is a current editing session then roll-back all changes made in the session.
     * 
     * @see FieldActionComponent#cancelEditing()
     */
    @Override
	public void cancelEditing() {
        // doesn't do anything yet, no editing session..
    }

    /**
     * Is there a current editing sesion.
     * 
     * @return true if an editing session is active.
     * @see FieldActionComponent#isEditing()
     */
    @Override
	public boolean isEditing() {
        return false; // always false
    }

    /**
     * Save all updates to the field action instance that have been made in the current session.
     * 
     * @return true if the updates are accepted.
     * @see FieldActionComponent#stopEditing()
     */
    @Override
	public boolean stopEditing() {
        TagExpressionAction action = (TagExpressionAction) getFieldAction();
        if (action != null) {
            // Copies the selected tag and the enabled state onto the action. When there is no
            // action, nothing is saved, yet the method still returns true.
            action.setExpression(getTagSelectorPanel().getSelectedTag());
            action.setUseTags(getTagSelectorPanel().isSelectorEnabled());
        }

        return true;
    }
}
