/*
 * Base for monitor events built from an A3Message: it holds the message behind a Provider, along
 * with a timestamp, and maps a subclass's DirectionType to an action type string and back.
 * Subclasses supply only the direction, and getGHTesterActionType derives the action from it.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

import java.util.Date;

public abstract class TransportMonitorEvent implements UnmaskedMonitorEvent {

	public static enum DirectionType {
		UNKNOWN, PUBLISH, REQUEST, REPLY, SUBSCRIBE;

		/**
		 * PUBLISH and SUBSCRIBE map to SUBSCRIBE, REQUEST and REPLY map to REPLY, and UNKNOWN and
		 * null return null.
		 */
		public static DirectionType complimentType(final DirectionType directionType) {
			if (directionType != null) {
				switch (directionType) {
				case PUBLISH:
					return SUBSCRIBE;
				case REQUEST:
					return REPLY;
				case REPLY:
					return REPLY;
				case SUBSCRIBE:
					return SUBSCRIBE;
				default:
					break;
				}
			}
			return null;
		}
	}

	private final Provider<A3Message> a3Message;
	private final long timestamp;

	protected TransportMonitorEvent(A3Message a3Message) {
		this(a3Message, getRecvTimestamp(a3Message));
	}

	protected TransportMonitorEvent(Provider<A3Message> a3Message, long timestamp) {
		// getUnmaskedMessage reads the message from this provider, wrapped with Providers.once;
		// the constructor below wraps a ready message with Providers.of.
		this.a3Message = Providers.once(a3Message);
		this.timestamp = timestamp;
	}

	protected TransportMonitorEvent(A3Message a3Message, long timestamp) {
		this.a3Message = Providers.of(a3Message);
		this.timestamp = timestamp;
	}

	@Override
	public final long getTimestamp() {
		return this.timestamp;
	}

	protected static long getRecvTimestamp(A3Message msg) {
		// Uses the header's "rcvdTimestamp" value when it is a Date, and otherwise the current
		// time; msg and its header must be non-null.
		MessageField ts = msg.getHeader().get("rcvdTimestamp");
		if (ts != null && ts.getValue() instanceof Date) {
			return ((Date)ts.getValue()).getTime();
		}
		return System.currentTimeMillis();
	}

	@Override
	public final A3Message getUnmaskedMessage() {
		return a3Message.get();
	}

	protected abstract DirectionType getDirectionType();

	@Override
	public final String getGHTesterActionType() {
		return getActionForDirection(getDirectionType());
	}

	/**
	 * UNKNOWN and null fall back to publish_action, so getDirectionForAction maps them back to
	 * PUBLISH and not to their own value.
	 */
	private static String getActionForDirection(final DirectionType direction) {
		if (direction != null) {
			switch (direction) {
			case PUBLISH:
				return "publish_action";
			case REQUEST:
				return "send_request_action";
			case REPLY:
				return "receive_reply_action";
			case SUBSCRIBE:
				return "subscribe_action";
			default:
				break;
			}
		}
		return "publish_action";
	}

	public static DirectionType getDirectionForAction(final String actionType) {
		if (actionType != null) {
			if ("publish_action".equals(actionType)) {
				return DirectionType.PUBLISH;
			}
			if ("send_request_action".equals(actionType)) {
				return DirectionType.REQUEST;
			}
			if ("subscribe_action".equals(actionType)) {
				return DirectionType.SUBSCRIBE;
			}
			if ("receive_reply_action".equals(actionType)) {
				return DirectionType.REPLY;
			}
		}
		// Null or unrecognised action strings also default to PUBLISH.
		return DirectionType.PUBLISH;
	}
}
