/*
 * Lets the name of a character encoding be pushed into an object that depends on it.
 */
package com.talnoro.a3.packetiser;

public interface EncodingDependent {
    void setEncoding(final String encoding);
}
