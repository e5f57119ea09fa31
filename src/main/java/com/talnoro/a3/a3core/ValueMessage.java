/*
 * Wraps one value of any type as a Message; the value is fixed at construction and may be null.
 */
package com.talnoro.a3.a3core;

/**
 * A message representing a single value of an underlying primitive type.
 */
public final class ValueMessage extends DefaultMessage
{
    private final Object value;

    public ValueMessage(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
