/*
 * Tag descriptor that also reports input/output interface flags and its source properties.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagProperties;

public interface UserTagDescriptor extends TagDescriptor {
	boolean isInput();
	boolean isOutput();
	
	TagProperties getTagProperties();
}
