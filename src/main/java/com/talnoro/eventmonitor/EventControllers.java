/*
 * NONE turns down every acquire, while the mutex controller lets one holder at a time settle an
 * event's single outcome.
 */
package com.talnoro.eventmonitor;

public enum EventControllers implements EventController {
	NONE {
		public boolean acquire() {
			return false;
		}

		public void release() {
			// Always an error on NONE, because acquire never succeeds there.
			throw new IllegalStateException();
		}

		public void release(final Outcome outcome) {
			throw new IllegalStateException();
		}

		public Outcome getOutcome() {
			return null;
		}

	};

	public static EventController createMutexEventController() {
		return new MutexEventController();
	}

	private static final class MutexEventController implements EventController {
		private boolean locked = false;
		// holds 'this' until an outcome has been set
		private Object outcome = this;

		private boolean isSet() {
			if (outcome != this) {
				return true;
			}
			return false;
		}

		@Override
		public synchronized boolean acquire() {
			// Once any outcome is set, acquire returns false for everyone, and release(outcome)
			// ignores later outcomes, so only the first one is kept.
			if (locked || isSet()) {
				return false;
			}
			locked = true;
			return true;
		}

		@Override
		public synchronized void release() {
			if (locked) {
				locked = false;
				notifyAll();
			}
		}
		@Override
		public synchronized void release(final Outcome outcome) {
			if (!isSet()) {
				this.outcome = outcome;
			}
			release();
		}

		@Override
		public synchronized Outcome getOutcome() {
			// Blocks until the holder releases; returns null if it was released without an
			// outcome.
			while (locked) {
				try {
					wait();
				} catch (final InterruptedException e) {
					// restore the interrupt flag
					Thread.currentThread().interrupt();
				}
			}

			return !isSet() ? null : (Outcome) outcome;

		}

	}
}
