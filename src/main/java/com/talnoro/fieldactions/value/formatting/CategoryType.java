/*
 * Lists the format categories. Each constant gives a localized display name through toString and
 * the PatternType it uses, and says whether it has a custom pattern-type editor.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;

/**
 * Categories of formats.
 * 
 */
enum CategoryType {
  DATE_TIME {
    @Override
    public String toString() {
      // toString returns the localized label, so lists showing these constants display messages.
      // CategoryProperties still saves name(), which is unaffected by this override.
      return GHMessages.CategoryType_dateTime;
    }
    
    @Override
    public PatternType getPatternType() {
      return PatternType.SIMPLE_DATE;
    }
    
    @Override
    public boolean hasCustomPatternTypeEditor() {
      return false;
    }
    
  },
  STRING {
    @Override
    public String toString() {
      return GHMessages.CategoryType_string;
    }

    @Override
    public PatternType getPatternType() {
      return PatternType.STRING;
    }
  },
  NUMBER {
    @Override
    public String toString() {
      return GHMessages.CategoryType_number;
    }
    
    @Override
    public PatternType getPatternType() {
      return PatternType.DECIMAL;
    }
    
  },
  CURRENCY {
    @Override
    public String toString() {
      return GHMessages.CategoryType_currency;
    }
    
    @Override
    public PatternType getPatternType() {
      return PatternType.DECIMAL;
    }
  },  
  CUSTOM {
    @Override
    public String toString() {
      return GHMessages.CategoryType_custom;
    }
    
    @Override
    public PatternType getPatternType() {
      return PatternType.CUSTOM;
    }
    
    @Override
    public boolean hasCustomPatternTypeEditor() {
      return false;
    }
  }
  ;
  
  /**
   * NUMBER and CURRENCY both map to DECIMAL, so the pattern type alone cannot tell those two
   * categories apart.
   */
  public abstract PatternType getPatternType();
  
  /**
   * The default is true, and only STRING, NUMBER and CURRENCY keep it; DATE_TIME and CUSTOM
   * override it to false.
   */
  public boolean hasCustomPatternTypeEditor() {
    return true;
  }
}
