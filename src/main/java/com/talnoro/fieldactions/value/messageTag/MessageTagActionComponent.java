/*
 * Swing editor panel for a tag-based field action: a single tag selector, seeded from the action's
 * expression and tag-use flag, sits in a padded table layout. Changes in the selector only notify
 * listeners through fireEditorChanged. The chosen tag and the enabled flag are written back to the
 * action only when stopEditing is called.
 */
package com.talnoro.fieldactions.value.messageTag;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagSelectorListener;
import com.talnoro.tags.gui.components.TagSelectorPanel;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;

public class MessageTagActionComponent extends FieldActionComponent
{
    private TagSelectorPanel m_tagDataSelector = null;
    
    public MessageTagActionComponent(FieldAction action, TagDataStore tagDataStore)
    {
        super(action, tagDataStore);
        
        buildPanel();
    }

    private void buildPanel()
    {   
        // Columns are a 10-pixel margin, a filling middle and a 10-pixel margin; rows are a
        // 10-pixel top gap and then preferred height, so "1,1" places the selector in the middle
        // column below the gap.
        double[][]size = { 
                { 10, TableLayout.FILL, 10 },
                { 10, TableLayout.PREFERRED } };
       
        setLayout(new TableLayout(size));
        setBorder(BorderFactory.createEtchedBorder());
        
        add(getTagSelectorPanel(), "1,1");
    }
    
    /**
     * Creates the selector lazily on the first call; the nested calls below already see the
     * assigned field, so they return the same panel instead of recursing.
     */
    private TagSelectorPanel getTagSelectorPanel()
    {        
        if (m_tagDataSelector == null)
        {
            m_tagDataSelector = new TagSelectorPanel(
                    getTagDataStore(),
                    GHMessages.MessageTagActionComponent_selectTag, false);
            getTagSelectorPanel().setSelectedTag(((TagExpressionAction) getFieldAction()).getExpression());
            getTagSelectorPanel().setSelectorEnabled(((TagExpressionAction) getFieldAction()).isUseTags());
            m_tagDataSelector.setTagSelectorListener(new TagSelectorListener() {
                @Override
                public void tagEnabled(boolean isEnabled)
                {
                    fireEditorChanged();
                }
                
                @Override
                public void tagSelected(String tagName)
                {
                    fireEditorChanged();
                }
            });
        }
        
        return m_tagDataSelector;
    }
    
    @Override
    public void cancelEditing()
    {
    }

    @Override
    public boolean isEditing()
    {
        return false;
    }

    @Override
    public boolean stopEditing()
    {
        // The action must implement TagExpressionAction or this cast throws.
        TagExpressionAction tagAction = (TagExpressionAction) getFieldAction();
        
        if (tagAction != null)
        {
            tagAction.setExpression(getTagSelectorPanel().getSelectedTag());
            tagAction.setUseTags(getTagSelectorPanel().isSelectorEnabled());
        }
        return true;
    }
}
