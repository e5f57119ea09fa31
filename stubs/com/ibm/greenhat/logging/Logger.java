/*
 * Stand-in for the maker's logging package (com.ibm.greenhat.logging), which no registry serves.
 * A named logger that hands every message on to java.util.logging.
 */
package com.ibm.greenhat.logging;

import java.text.MessageFormat;
import java.util.logging.LogRecord;

/**
 * Writes messages, optionally with a throwable and {@link MessageFormat} parameters.
 */
public class Logger {

    private final java.util.logging.Logger delegate;

    Logger(String name) {
        this.delegate = java.util.logging.Logger.getLogger(name);
    }

    /**
     * Logs a message at the given level.
     */
    public void log(Level level, String message, Object... params) {
        log(level, null, message, params);
    }

    /**
     * Logs a throwable and a message (which may be null) at the given level.
     */
    public void log(Level level, Throwable thrown, String message, Object... params) {
        java.util.logging.Level julLevel = level.toJulLevel();
        if (!delegate.isLoggable(julLevel)) {
            return;
        }
        String text = message;
        if (text == null && thrown != null) {
            text = thrown.toString();
        }
        LogRecord record = new LogRecord(julLevel, text);
        if (params != null && params.length > 0) {
            record.setParameters(params);
        }
        record.setThrown(thrown);
        record.setLoggerName(delegate.getName());
        delegate.log(record);
    }
}
