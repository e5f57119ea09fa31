/*
 * An immutable monitor event holding a description, timestamp, correlation value and action type
 * string; the action can be given directly or derived from a direction.
 */
package com.talnoro.eventmonitor;

public class DefaultMonitorEvent implements MonitorEvent {
    private final String m_description;
    private final long m_timestamp;
    private final String m_correlationValue;
	private final String m_actionType;

    public static MonitorEvent forDirection(final DirectionType direction) {
		// Only the action carries meaning: description and correlation are null and the timestamp
		// is 0. For example, REQUEST gives the action send_request_action.
		return new DefaultMonitorEvent(null, 0, null, direction);
	}

	public DefaultMonitorEvent(final String description, final long timestamp, final String correlationId, final DirectionType direction) {
		// A direction of UNKNOWN or null maps to publish_action.
		this(description, timestamp, correlationId, DirectionType.getActionForDirection(direction));
	}

	public DefaultMonitorEvent(final String description, final long timestamp, final String correlationId, final String actionType) {
		m_description = description;
        m_timestamp = timestamp;
        m_correlationValue = correlationId;
		m_actionType = actionType;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    @Override
    public long getTimestamp() {
        return m_timestamp;
    }

    @Override
    public String getCorrelationValue() {
        return m_correlationValue;
    }

	@Override
	public String getGHTesterActionType() {
		return m_actionType;
	}

}
