/*
 * Button action that resolves tags in the sample field value and lets the user enter values for
 * them. Each time a field value is set, the action is enabled only if that value contains tags,
 * and the text is reprocessed against the initial store. Clicking opens an edit-time store dialog
 * for the value's tags and reprocesses with the store it returns, when that store is not null.
 * Every reprocessing pushes the result back to the panel through refreshText.
 */
package com.talnoro.fieldactions.value.formatting;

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
 * Action for editing the tag values used by the sample text.
 */
class TagValueAction extends AbstractAction {

    private final TagDataStore m_store;
    private final SamplePanel m_samplePanel;
    private String m_fieldValue;
    private String m_tagReplacedText;

    public TagValueAction( SamplePanel samplePanel, TagDataStore store ) {
        super( GHMessages.TagValueAction_tagValue1 );
        m_samplePanel = samplePanel;
        m_store = store;
        // Disabled until a field value that contains tags is set.
        setEnabled( false );
    }

    private void buildState() {
        setEnabled( TagUtils.containsTags( m_fieldValue ) );
    }

    public String getTagReplacedText() {
        return m_tagReplacedText;
    }

    public void setFieldValue( final String value ) {
        m_fieldValue = value;
        buildState();
        processTags( m_store );
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
        final UIProperties props = new UIProperties( m_samplePanel.getComponent(), GHMessages.TagValueAction_tagValue2,
                GHMessages.TagValueAction_refresh, GHMessages.TagValueAction_inputTagDialogDescription );
        final TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore( m_store, props, TagUtils.extractTags2( m_fieldValue ) );
        if ( editStore != null ) {
            processTags( editStore );
        }
    }


    private void processTags( final TagDataStore store ) {
        final TagReplacer replacer = new TagDataStoreTagReplacer( store );
        // Stored before refreshText runs, because the panel reads it back through
        // getTagReplacedText.
        m_tagReplacedText = String.valueOf( replacer.processTaggedString( m_fieldValue ) );
        m_samplePanel.refreshText();
    }
}
