/*
 * Stand-in for the maker's logging package (com.ibm.greenhat.logging), which no registry serves.
 * Levels of a log record, each mapped onto a java.util.logging level.
 */
package com.ibm.greenhat.logging;

/**
 * The level of a log message.
 */
public enum Level {
    DEBUG(java.util.logging.Level.FINE),
    INFO(java.util.logging.Level.INFO),
    WARNING(java.util.logging.Level.WARNING),
    ERROR(java.util.logging.Level.SEVERE);

    private final java.util.logging.Level julLevel;

    Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    /**
     * @return the java.util.logging level this level is written at
     */
    public java.util.logging.Level toJulLevel() {
        return julLevel;
    }
}
