/*
 * Caps how many optional fields one operation may add, taking the cap from workspace preferences
 * or from a constructor argument. A caller calls incrementAndIsMaxReached before each field and
 * stops adding once it returns true; isMaxReached only checks, without counting.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.preferences.WorkspacePreferences;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A mechanism for controlling the number of optional message fields which can be added simultaneously.
 * <p>
 * We limit the number of optional fields have at any one time as a performance optimisation and safety measure.
 * <p>
 * You should use one counter per operation.
 */
public class OptionalFieldCounter {
	public static final String OPTIONAL_FIELD_LIMIT_PROPERTY = "Workspace.optionalFieldLimit"; //$NON-NLS-1$
	public static final int DEFAULT_MAX_OPTIONAL_FIELDS = 1000;
	public static final int OPTIONAL_FIELD_LIMIT_DEFAULT = 1000;
	private AtomicInteger m_counter = null;
	private final int m_limit;

	public OptionalFieldCounter() {
		// Reads the workspace preference keyed by OPTIONAL_FIELD_LIMIT_PROPERTY, passing
		// OPTIONAL_FIELD_LIMIT_DEFAULT as its default.
		this(WorkspacePreferences.getInstance().getPreference(OPTIONAL_FIELD_LIMIT_PROPERTY, OPTIONAL_FIELD_LIMIT_DEFAULT));
	}

	/**
	 * @param optionalFieldLimit the maximum number of optional fields; zero or less means no limit
	 */
	public OptionalFieldCounter(int optionalFieldLimit) {
		this.m_limit = optionalFieldLimit;
		// No counter is made for a limit of zero or less, and both checks then always return
		// false.
		if (m_limit > 0) {
			m_counter = new AtomicInteger();
		}
	}

	/**
	 * Increments the counter.
	 * @return true is the counter has reached the nominated limit. False indicates that this field can be set, true indicates if the field limit has been reached and no more optional fields can be added.
	 */
	public boolean incrementAndIsMaxReached() {
		if (m_counter != null) {
			// The check comes before the increment, so a refused field is not counted. With a
			// limit of 2, the first two calls return false and raise the count to 2; the third
			// returns true and the count stays 2.
			if ((m_counter.intValue() + 1) > m_limit) {
				return true;
			}
			m_counter.incrementAndGet();
		}
		return false;
	}

	/**
	 * Does not increment the counter.
	 *
	 * @return true is the counter has reached the nominated limit. False indicates that this field can be set, true indicates if the field limit has been reached and no more optional fields can be added.
	 */
	public boolean isMaxReached() {
		// Uses >=, so once the count equals the limit this returns true, even though the increment
		// call that reached the limit returned false.
		return m_counter == null ? false : (m_counter.intValue() >= m_limit);
	}
}
