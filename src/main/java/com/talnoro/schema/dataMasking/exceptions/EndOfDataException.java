/*
 * Thrown by value providers when their data runs out.
 */
package com.talnoro.schema.dataMasking.exceptions;

public class EndOfDataException extends ValueProviderException {

  public EndOfDataException() {
    super("EndOfDataException"); //$NON-NLS-1$
  }
  
}
