/*
 * Contract for a formatting category. formatText writes a formatted value into the supplied
 * StringBuilder, and reverseFormatText does the inverse; both return a boolean and take a
 * TagDataStore. A category also supplies default pattern-type settings and saves and restores
 * itself to and from a Config.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

/**
 * Interface that defines the interface needed to format and extract values.
 * 
 * 
 */
public interface Category {
  boolean formatText( StringBuilder output, String toFormat, TagDataStore tds );

  boolean reverseFormatText( StringBuilder output, String toReverseFormat, TagDataStore tds );

  PatternTypeProperties getDefaultPatternTypeProperties();

  
  void saveState( Config config );
  void restoreState( Config config );

  
}
