package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

import java.util.regex.Pattern;

/**
 * Accepts a text that, with its tag references replaced by their values in the store, matches the
 * whole regular expression. A text naming a tag the store lacks cannot be checked while editing,
 * so it is accepted.
 */
public class RegexValidation extends AbstractGHTextPaneValidator {

    private final Pattern m_regex;
    private final TagDataStore m_tagDataStore;

    public RegexValidation(Pattern regex, TagDataStore tagDataStore) {
        m_regex = regex;
        m_tagDataStore = tagDataStore;
    }

    @Override
    protected boolean validateText(String text) {
        String value;
        try {
            value = String.valueOf(new TagDataStoreTagReplacer(m_tagDataStore).processTaggedString(text));
        } catch (TagNotFoundException e) {
            return true;
        }
        if (m_regex.matcher(value).matches()) {
            return true;
        }
        setValidationText(GHMessages.RegexValidation_errorMsg);
        return false;
    }
}
