/*
 * An unmodifiable one-element list that also carries the StoreInstruction marker. size is always
 * 1, and get accepts only index 0.
 */
package com.talnoro.tags;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Represents a List which consists of a single value.
 */
public class AppendToList extends AbstractList<Object> implements RandomAccess, StoreInstruction {

  private final Object value;

  /**
   * Creates a new instance for the given value.
   * 
   * @param value the value to store.
   */
  public AppendToList(Object value) {
    this.value = value;
  }
  
  @Override
  public Object get(int index) {
    // Any other index, negative ones included, is rejected.
    if (index != 0)
      throw new IndexOutOfBoundsException(index + " > 0");
    return value;
  }

  @Override
  public int size() {
    return 1;
  }
  
}
