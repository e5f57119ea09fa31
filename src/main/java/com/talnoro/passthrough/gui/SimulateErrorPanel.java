/*
 * Abstract Swing panel for simulate-error settings that exposes its held properties; applyChanges
 * is an empty hook subclasses may override.
 */
package com.talnoro.passthrough.gui;

import com.talnoro.passthrough.SimulateErrorProperties;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class SimulateErrorPanel extends JPanel {

    private SimulateErrorProperties properties;

    public void applyChanges() {}

    public SimulateErrorProperties getProperties() {
        return properties;
    }
}
