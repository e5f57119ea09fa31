/*
 * Names a message part; enum constants satisfy name() with their constant name.
 */
package com.talnoro.a3.a3utils;

/**
 * Represents a part of a application message or message exchange.
 */
public interface Part {
	String name();
}
