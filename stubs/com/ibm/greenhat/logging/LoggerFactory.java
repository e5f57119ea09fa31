/*
 * Stand-in for the maker's logging package (com.ibm.greenhat.logging), which no registry serves.
 * Hands out loggers by name; each hands on to the java.util.logging logger of that name.
 */
package com.ibm.greenhat.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Gives the logger of a name or class.
 */
public final class LoggerFactory {

    private static final ConcurrentMap<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    private LoggerFactory() {
    }

    /**
     * @return the logger of the given name
     */
    public static Logger getLogger(String name) {
        return LOGGERS.computeIfAbsent(name, Logger::new);
    }

    /**
     * @return the logger named after the given class
     */
    public static Logger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }
}
