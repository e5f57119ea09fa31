/*
 * Contract for a formatting category. formatText and reverseFormatText write into a StringBuilder
 * with help from a TagDataStore and return a boolean. getDefaultPatternTypeProperties supplies
 * starting pattern properties, and saveState and restoreState persist the category in a Config.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

/**
 * A formatting category.
 * <p>
 * Instances be serializable by use of the {@link #saveState(Config)} and
 * {@link #restoreState(Config)} calls. Creation of new instances for
 * de-serialization is done through the {@link CategoryFactory} classes.
 * 
 */
public interface Category {
    boolean formatText( StringBuilder builder, String source, TagDataStore tagSource );
    boolean reverseFormatText(StringBuilder source, String pattern, TagDataStore context);
    PatternTypeProperties getDefaultPatternTypeProperties();

    void saveState(Config config);
    void restoreState(Config config);
}
