/*
 * Checked exception declared by ClassLoaderFactory.getClassLoader, carrying a message and the
 * underlying cause.
 */
package com.talnoro.a3.javaobject.utils;

public class ClassLoaderFactoryException extends Exception {
  public ClassLoaderFactoryException(String msg, Throwable t) {
    super(msg, t);
  }
}
