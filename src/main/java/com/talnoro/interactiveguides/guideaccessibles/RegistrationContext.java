package com.talnoro.interactiveguides.guideaccessibles;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the guide accessibles of a screen under paths such as "tagEditor/toolbar/addTag": the
 * root's name, the names of the named containers on the way, then the id.
 */
public class RegistrationContext {

    private final String m_path;
    private final Map<String, GuideAccessible> m_registered;

    /**
     * A context for a screen.
     *
     * @param rootName the first part of every path
     */
    public RegistrationContext(String rootName) {
        this(rootName, new LinkedHashMap<String, GuideAccessible>());
    }

    private RegistrationContext(String path, Map<String, GuideAccessible> registered) {
        m_path = path;
        m_registered = registered;
    }

    /**
     * Registers the accessible under this context's path and the id; a later one with the same
     * path replaces it.
     */
    public void register(String id, GuideAccessible accessible) {
        m_registered.put(m_path + '/' + id, accessible);
    }

    /**
     * @return a context for a named container within this one, sharing what is registered
     */
    public RegistrationContext child(String name) {
        return new RegistrationContext(m_path + '/' + name, m_registered);
    }

    /**
     * @return everything registered so far, by path, in the order registered
     */
    public Map<String, GuideAccessible> getRegistered() {
        return Collections.unmodifiableMap(m_registered);
    }
}
