/*
 * The four message directions plus UNKNOWN, with conversions to and from the action type strings
 * stored in monitor events.
 */
package com.talnoro.eventmonitor;

@SuppressWarnings("nls")
public enum DirectionType {
	PUBLISH,
	REPLY,
	REQUEST,
	SUBSCRIBE,
	UNKNOWN;
	
	/**
	 * PUBLISH and SUBSCRIBE both give SUBSCRIBE, REQUEST and REPLY both give REPLY, and UNKNOWN or
	 * null give null.
	 */
	public static DirectionType complimentType(final DirectionType actionType) {
		if (actionType != null) {
			switch (actionType) {
			case PUBLISH:
				return SUBSCRIBE;
			case SUBSCRIBE:
				return SUBSCRIBE;
			case REQUEST:
				return REPLY;
			case REPLY:
				return REPLY;
			}
		}
		return null;
	}
	
	public static String getActionForDirection(final DirectionType actionType) {
		if (actionType != null) {
			switch (actionType) {
			case PUBLISH:
				return "publish_action";
			case SUBSCRIBE:
				return "subscribe_action";
			case REQUEST:
				return "send_request_action";
			case REPLY:
				return "receive_reply_action";
			}
		}
		return "publish_action";
	}
	
	/**
	 * Inverse of getActionForDirection for the four known strings; any other string, including
	 * null, gives PUBLISH, so UNKNOWN does not survive a round trip.
	 */
	public static DirectionType getDirectionForAction(final String actionType) {
		if (actionType != null) {
			switch (actionType) {
			case "publish_action":
				return PUBLISH;
			case "subscribe_action":
				return SUBSCRIBE;
			case "send_request_action":
				return REQUEST;
			case "receive_reply_action":
				return REPLY;
			}
		}
		return PUBLISH;
	}
}
