/*
 * Builds a StringPatternTypeEditor for PatternType.STRING, using only the tag store; the category
 * type and history source arguments are ignored.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Factory for creating {@link PatternTypePropertiesEditor}s for the
 * {@link CategoryType#STRING} category.
 */
class StringPatternTypeFactory implements PatternTypeFactory {

    @Override
    public PatternTypePropertiesEditor createEditor( final CategoryType catType, final TagDataStore tagDataStore,
            MRUHistorySource source ) {
        return new StringPatternTypeEditor( tagDataStore );
    }

    @Override
    public PatternType getType() {
        // The registry files this factory under this value.
        return PatternType.STRING;
    }
}
