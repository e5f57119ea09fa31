/*
 * Shared base for the masking field actions. It writes a mask value into a field's action object,
 * reads the field's current value so it can be passed to a value provider, and defaults the
 * provider key and integrity properties to null for subclasses that do not use a provider.
 */
package com.talnoro.schema.dataMasking.fieldActions;

import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.schema.dataMasking.integrity.IntegrityProperties;

/**
 * Base implementation for data masking field actions
 * 
 * @param <T>
 */
abstract class AbstractDataMaskFieldAction<T extends IntegrityProperties> extends AbstractFieldAction implements DataMaskFieldAction<T> {

  /**
   * Both attributes are set so that code reading either one sees the masked value.
   */
  void applyMask(String maskValue, FieldActionObject sourceObject) {
    sourceObject.setAttribute(FieldActionObjectAttribute.NODE_CONTENTS, maskValue);
    sourceObject.setAttribute(FieldActionObjectAttribute.VALUE, maskValue);
  }

  /**
   * VALUE takes priority, and NODE_CONTENTS is the fallback; the result is null if neither is set.
   */
  static String getFieldValue(FieldActionObject actionObject) {
    String key = (String) actionObject.getAttribute(FieldActionObjectAttribute.VALUE); 
    if (key == null) {
      key = (String) actionObject.getAttribute(FieldActionObjectAttribute.NODE_CONTENTS);
    }
    return key;
  }

  @Override
  public String getValueProviderKey() {
    return null;
  }

  @Override
  public T getIntegrityProperties() {
    return null;
  }

}
