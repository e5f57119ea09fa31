/*
 * Concrete panel that adds nothing, inheriting the simulate-error panel unchanged.
 */
package com.talnoro.passthrough.gui;

public class DefaultSimulateErrorPanel extends SimulateErrorPanel {

}
