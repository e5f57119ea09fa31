/*
 * Processing context for data masking: it carries a DataMaskValueProvider and, on construction,
 * turns on the VALUE category flag through the inherited setActionFlag.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.masking.DataMaskValueProvider;

public class DataMaskFieldActionProceesingContext extends DefaultFieldActionProcessingContext{

  private final DataMaskValueProvider m_dataMaskingValueProvider;

  public DataMaskFieldActionProceesingContext(DataMaskValueProvider dataMaskingValueProvider) {
    m_dataMaskingValueProvider = dataMaskingValueProvider;
    setActionFlag(FieldActionCategory.VALUE, true);
  }
  public DataMaskValueProvider getDataMaskingValueProvider(){
    return m_dataMaskingValueProvider;
  }
}
