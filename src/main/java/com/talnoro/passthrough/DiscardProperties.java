/*
 * Shared single instance of the discard settings. They store nothing of their own and give empty
 * display text. The private constructor keeps INSTANCE the only object.
 */
package com.talnoro.passthrough;

import com.talnoro.config.Config;

final class DiscardProperties extends BehaviourProperties {
	static final DiscardProperties INSTANCE = new DiscardProperties();

	private DiscardProperties() {
		super(PassThroughBehaviour.DISCARD);
	}

	@Override
	protected void doLoad(Config config) {
		// No properties to load
	}

	@Override
	protected void doSave(Config config) {
		// No properties to persist
	}


	@Override
	public String getDisplayText() {
		return ""; //$NON-NLS-1$
	}


}
