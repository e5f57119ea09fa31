/*
 * Stand-in for the Log of the tool's extension SPI (com.ibm.rational.rit.spi.common.util), which
 * no registry serves: the log handed to code that runs for a caller. The plug-in only passes logs
 * on and uses NONE where it has none.
 */
package com.ibm.rational.rit.spi.common.util;

/**
 * A log handed to code that runs on a caller's behalf.
 */
public interface Log {

    /**
     * The log to use where there is none: it keeps nothing.
     */
    Log NONE = new Log() {
        @Override
        public String toString() {
            return "Log.NONE"; //$NON-NLS-1$
        }
    };
}
