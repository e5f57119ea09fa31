package com.talnoro.a3.a3utils;

/**
 * Useful in cases where a MessageFieldNodeSettings is required, but we don't want to later apply the schema to the message
 */
public class NullMessageFieldNodeSettings extends AbstractMessageFieldNodeSettings {
}
