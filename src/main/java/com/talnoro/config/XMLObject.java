package com.talnoro.config;

/**
 * An object that saves its state into a Config and restores it from one.
 */
public interface XMLObject {

    /**
     * Saves the state into factory, or into a node made from it, and returns the node written.
     */
    Config saveState(Config factory);

    /**
     * Restores the state from a node written by saveState.
     *
     * @throws ConfigException if the node does not hold this object's state
     */
    void restoreState(Config config) throws ConfigException;
}
