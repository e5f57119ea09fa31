/*
 * Button action that binds the tags in a field value to actual values for the sample preview.
 * setFieldValue enables the action only when the value contains tags and resolves them at once
 * against the base store. Pressing the button opens the edit-time store dialog seeded with the
 * value's tags. Unless the dialog returns null, the tags are resolved again against the store it
 * returns. Each resolution stores the text and then makes the owning SamplePanel refresh.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action for setting the format sample text from a tag edit time store.
 *
 */
class TagValueAction extends AbstractAction {
    private final TagDataStore m_store;
    private final SamplePanel m_samplePanel;
    private String m_fieldValue;
    private String m_tagReplacedText;

    public TagValueAction(final SamplePanel c, final TagDataStore store) {
        super(GHMessages.TagValueAction_tagValue1);
        m_samplePanel = c;
        m_store = store;
        // Stays disabled until setFieldValue finds tags in a value.
        setEnabled(false);
    }

    public void buildState() {
        setEnabled(TagUtils.containsTags(m_fieldValue));
    }

    public String getTagReplacedText() {
        return m_tagReplacedText;
    }

    public void setFieldValue(final String value) {
        m_fieldValue = value;
        buildState();
        // Resolves against the base store, so the preview has text before the user picks any tag
        // values.
        X_processTags(m_store);
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
    	final UIProperties props = new UIProperties(m_samplePanel.getComponent(), GHMessages.TagValueAction_tagValue2, GHMessages.TagValueAction_refresh, GHMessages.TagValueAction_inputTagDialogDescription);
        final TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(m_store, props, TagUtils.extractTags2(m_fieldValue));

        // A null store leaves the previous resolved text and the preview as they were.
        if (editStore != null)
        {
            X_processTags(editStore);
        }
    }

    /**
     * Process any tags in the field value.
     * @param store The tag store to bind to.
     */
    private void X_processTags(final TagDataStore store)
    {
        final TagReplacer r = new TagDataStoreTagReplacer(store);
        // Stored before refreshText runs, because SamplePanel reads it back through
        // getTagReplacedText.
        m_tagReplacedText = String.valueOf(r.processTaggedString(m_fieldValue));
        m_samplePanel.refreshText();
    }
}
