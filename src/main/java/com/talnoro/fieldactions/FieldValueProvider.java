/*
 * Computes a field value from a source and reports warnings to the given visitor.
 */
package com.talnoro.fieldactions;

import com.talnoro.lang.Visitor;

/**
 * Calculates the value of a field from the given source
 */
public interface FieldValueProvider<T> {

    Object apply( T source, Visitor<? super String> warnings );

}
