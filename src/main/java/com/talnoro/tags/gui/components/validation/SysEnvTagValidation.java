package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.tags.TagUtils;

/**
 * Accepts a text whose tag references all name system or environment tags of the store; a tag the
 * store lacks is refused too.
 */
public class SysEnvTagValidation extends AbstractGHTextPaneValidator {

    private final TagDataStore m_tagDataStore;

    public SysEnvTagValidation(TagDataStore tagDataStore) {
        m_tagDataStore = tagDataStore;
    }

    @Override
    protected boolean validateText(String text) {
        for (String name : TagUtils.extractTagNames(text)) {
            if (!m_tagDataStore.contains(name)) {
                setValidationText(GHMessages.SysEnvTagValidation_nonSysOrEnvTagUsedMessage);
                return false;
            }
            TagType type = m_tagDataStore.getType(name);
            if (type != TagType.SYSTEM && type != TagType.ENVIRONMENT) {
                setValidationText(GHMessages.SysEnvTagValidation_nonSysOrEnvTagUsedMessage);
                return false;
            }
        }
        return true;
    }
}
