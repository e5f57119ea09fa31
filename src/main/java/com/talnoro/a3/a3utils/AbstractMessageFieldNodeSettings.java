package com.talnoro.a3.a3utils;

import com.talnoro.schema.mapping.MessageFieldNodeSettings;

/**
 * Abstract implementation that does currently nothing but implements the interface.
 *
 */
public abstract class AbstractMessageFieldNodeSettings implements MessageFieldNodeSettings {
}
