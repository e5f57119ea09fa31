package com.talnoro.config;

/**
 * An object that saves its state into a given Config and restores it from one.
 */
public interface ConfigSerializable {

    /**
     * Writes the state into config.
     */
    void saveState(Config config);

    /**
     * Reads the state back from a config written by saveState.
     */
    void restoreState(Config config);
}
