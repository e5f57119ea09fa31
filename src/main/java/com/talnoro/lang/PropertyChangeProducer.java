/*
 * Lets listeners subscribe to and unsubscribe from property change events, for every property or
 * for one.
 */
package com.talnoro.lang;

import java.beans.PropertyChangeListener;

/**
 * Something that fires property change events to listeners.
 */
public interface PropertyChangeProducer {

    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Subscribes the listener only to events for the named property.
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
