/*
 * Supplies a class loader, and reports failure through the checked ClassLoaderFactoryException.
 */
package com.talnoro.a3.javaobject.utils;

public interface ClassLoaderFactory{
  ClassLoader getClassLoader() throws ClassLoaderFactoryException;
}
