/*
 * Supplies replacement values to data masking field actions, taking the action (for its key and
 * integrity properties) and the original value or values; closed when masking ends.
 */
package com.talnoro.schema.dataMasking;

import com.talnoro.schema.dataMasking.exceptions.ValueProviderException;
import com.talnoro.schema.dataMasking.fieldActions.DataMaskFieldAction;
import com.talnoro.schema.dataMasking.integrity.IntegrityProperties;

import java.io.Closeable;
import java.util.Collection;

public interface DataMaskValueProvider extends Closeable {

  /**
   * EndOfDataException signals exhausted data; the field actions shown catch it and switch to a
   * fixed value.
   */
  String get(DataMaskFieldAction<? extends IntegrityProperties> fieldAction, String oldValue) throws ValueProviderException;
  
  String get(DataMaskFieldAction<? extends IntegrityProperties> fieldAction, Collection<String> oldValues);
  
  @Override
  void close();
  
}
