package com.talnoro.a3.a3core;

/**
 * A {@link Message} whose fields are the elements of an array.
 */
public interface ArrayMessage extends Message {
}
