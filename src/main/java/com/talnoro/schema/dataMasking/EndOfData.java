/*
 * Two choices for what happens when masking data runs out, each giving a localized name for
 * display.
 */
package com.talnoro.schema.dataMasking;

import com.talnoro.a3.nls.GHMessages;

public enum EndOfData {
  RETURN_TO_START {
    @Override
    public String getRenderName() {
      return GHMessages.EndOfData_returnStart;
    }
  },
  USE_FIXED_VALUE {
    @Override
    public String getRenderName() {
      return GHMessages.EndOfData_useFixedValue;
    }
  };

  public abstract String getRenderName();
}
