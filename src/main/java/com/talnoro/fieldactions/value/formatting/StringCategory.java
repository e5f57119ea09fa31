/*
 * A category that passes strings through unchanged in both directions, appending the text as given
 * to the builder. Its default properties use the STRING pattern type with an output pattern that
 * prints the first argument as a string. It holds no state, so saving and restoring do nothing.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

import org.apache.commons.lang.StringUtils;

/**
 * Category used to apply a formatting transformation to a String value.
 * Currently the string value is pretty much passed straight through.
 */
final class StringCategory implements Category   {

    private static final String STRING_FORMAT_PATTERN = "%1$s";

    @Override
    public boolean formatText( StringBuilder b, String fieldValue, TagDataStore store ) {
        // A null field value appends nothing and reports false.
        if ( fieldValue != null ) {
            b.append( fieldValue );
            return true;
        }
        return false;
    }

    @Override
    public boolean reverseFormatText( StringBuilder b, String formattedText, TagDataStore store ) {
        b.append( StringUtils.defaultString( formattedText ) );
        return true;
    }
    
    
    @Override
    public PatternTypeProperties getDefaultPatternTypeProperties() {
        final PatternTypeProperties p = new PatternTypeProperties();
        p.setType( PatternType.STRING );
        p.setOutPattern( STRING_FORMAT_PATTERN );
        return p;
    }

    @Override
    public void restoreState( Config config ) {
        // Nothing to do
    }

    @Override
    public void saveState( Config config ) {
        // Nothing to do
    }
}
