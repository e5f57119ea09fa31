/*
 * Lists the pass-through behaviours. Each carries a localized label and a classpath path to its
 * icon image. toString returns the label, so anything that prints a constant shows the label
 * instead of the constant name.
 */
package com.talnoro.passthrough;

import com.talnoro.a3.nls.GHMessages;

public enum PassThroughBehaviour {
	DISCARD(GHMessages.PassThroughBehaviour_discard, "com/talnoro/a3/a3GUI/images/passthrough_discard.png"), //$NON-NLS-1$
	DELAY(GHMessages.PassThroughBehaviour_passThrough, "com/talnoro/a3/a3GUI/images/passthrough_passthrough.png"), //$NON-NLS-1$
	SIMULATE_ERROR(GHMessages.PassThroughBehaviour_simu, "com/talnoro/a3/a3GUI/images/passthrough_simulateError.png"); //$NON-NLS-1$
	
	private final String text;
	private final String iconPath;
	
	private PassThroughBehaviour(String text, String iconPath) {
		this.text = text;
		this.iconPath = iconPath;
	}
	
	@Override
	public String toString() {
		return this.text;
	}
	
	public String iconPath() {
		return iconPath;
	}
}
