/*
 * Tag with scope and data model flags and a user descriptor.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.Tag;

public interface UserTag extends Tag {
	boolean isExecutionScope();
	boolean isDataModel();

	@Override
	UserTagDescriptor getDescriptor();
}
