package com.talnoro.schema.dataMasking.fieldActions;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.schema.dataMasking.integrity.IntegrityProperties;

/**
 * DataMaskFieldAction 
 *
 * @param <T> The value type returned by {@link #getIntegrityProperties()}.
 */
public interface DataMaskFieldAction<T extends IntegrityProperties> extends FieldAction {

  /**
   * Returns the value provider key for this field action.
   * 
   * @return
   */
  String getValueProviderKey();
  
  /**
   * 
   * @return The integrity properties
   */
  T getIntegrityProperties();
  
}
