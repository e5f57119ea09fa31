/*
 * Settings for the delay behaviour, which need nothing beyond the inherited delay. A delay of
 * exactly "0" counts as doing nothing.
 */
package com.talnoro.passthrough;

import com.talnoro.config.Config;

public class DelayProperties extends BehaviourProperties {

	public DelayProperties() {
		super(PassThroughBehaviour.DELAY);
	}

	@Override
	protected void doSave(Config config) {
		// Nothing to do
		
	}

	@Override
	protected void doLoad(Config config) {
		// Nothing to do
	}
	
	@Override
	public String getDisplayText() {
		return getDelayText();
	}
	
	@Override
	public boolean isNoop() {
		// This is a text comparison, so "00" or " 0" is not treated as a no-op.
		return "0".equals(getDelay());
	}

}
