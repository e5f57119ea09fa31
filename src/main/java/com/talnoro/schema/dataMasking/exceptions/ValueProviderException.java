/*
 * Unchecked, so provider methods need not declare it.
 */
package com.talnoro.schema.dataMasking.exceptions;

public class ValueProviderException extends RuntimeException {
  
  public ValueProviderException(String message) {
    super(message);
  }

}
