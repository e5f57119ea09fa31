/*
 * A gate for one intercepted event: a caller acquires it, then releases it with or without an
 * outcome that others can read.
 */
package com.talnoro.eventmonitor;

import com.greenhat.vie.comms.proxy.Proxy;

public interface EventController {
	public static class Outcome {

		private final String action;
		private final byte[] data;

		public Outcome(final String action) {
			this(action, null);
		}

		public Outcome(final String action, final byte[] data) {
			this.action = action;
			this.data = data;
		}

		public String getAction() {
			return action;
		}

		public byte[] getMessage() {
			return data;
		}
	}

	boolean acquire();

	void release();

	void release(Outcome outcome);

	Outcome getOutcome();
	
	/**
	 * Releases with the action Intercept and the recorded event serialized to bytes as the
	 * outcome's data.
	 */
	default void release(final Proxy.RecordedEvent recordedEvent) {
		release(new Outcome("Intercept", recordedEvent.toByteArray()));
	}
}
