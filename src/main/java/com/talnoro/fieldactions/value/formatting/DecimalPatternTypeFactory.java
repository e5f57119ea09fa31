/*
 * Supplies the DECIMAL pattern type editor, choosing the currency variant when the surrounding
 * category is CURRENCY and the plain decimal editor for every other category, including a null
 * one.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

class DecimalPatternTypeFactory implements PatternTypeFactory {

    public PatternTypePropertiesEditor createEditor(CategoryType catType,
            TagDataStore tagDataStore, MRUHistorySource source) {
    	  if (CategoryType.CURRENCY == catType) {
    		  return  new CurrencyPatternTypeEditor(tagDataStore);
    	  } else {
    		  return new DecimalPatternTypeEditor(tagDataStore);
    	  }
    }

    public PatternType getType() {
        return PatternType.DECIMAL;
    }
}
