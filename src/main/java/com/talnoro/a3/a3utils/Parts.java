/*
 * Header and body message parts, with a name lookup that defaults to BODY.
 */
package com.talnoro.a3.a3utils;

/**
 * Enumeration of types of parts
 */
public enum Parts implements Part {
	HEADER, BODY;

	/**
	 * @param attributeValue the name of a part, may be null or empty
	 * @return The named part, or BODY if no name is given
	 */
	public static Parts valueOfWithDefault(String attributeValue) {
		// Any other name goes to Enum.valueOf, which is case-sensitive and throws
		// IllegalArgumentException for an unknown name such as "body".
		if (attributeValue == null || attributeValue.equals("")) {
			return BODY;
		} else {
			return valueOf(attributeValue);
		}
	}
}
