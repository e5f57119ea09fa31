/*
 * Base for simulate-error settings, fixing the behaviour to SIMULATE_ERROR for every subclass.
 */
package com.talnoro.passthrough;

public abstract class SimulateErrorProperties extends BehaviourProperties {

    protected SimulateErrorProperties() {
        super(PassThroughBehaviour.SIMULATE_ERROR);
    }

}
