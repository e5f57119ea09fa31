package com.talnoro.utils;

/**
 * The context of an editor: named attributes, such as "type", "name" or "tagDataStore", held in
 * an {@link ObservableMap}.
 */
public class ContextInfo extends ObservableMap {

    /**
     * @return the value of the named attribute, or null
     */
    public Object getAttribute(String name) {
        return get(name);
    }
}
