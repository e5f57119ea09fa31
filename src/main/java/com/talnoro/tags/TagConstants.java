package com.talnoro.tags;

import com.talnoro.a3.nls.GHMessages;

/**
 * Holds constants only; the private constructor prevents instances.
 */
public final class TagConstants {

    // this is used as a separator character used to separate tag names (the tags could be multi-layered)
    public static final char SEPARATOR='/';

	/***
	 * Descriptor for environment tags.
	 */
	public static final TagDescriptor ENVIRONMENT_TAG_DESCRIPTOR = new DefaultTagDescriptor(GHMessages.TagConstants_environment,
	        "com/talnoro/tags/gui/images/earth.png", 128, false);
	/**
	 * Environment tags are created through this factory, which is paired with the descriptor
	 * above.
	 */
	public static final TagFactory ENVIRONMENT_TAG_FACTORY = new DefaultTagFactory(TagType.ENVIRONMENT,
	        ENVIRONMENT_TAG_DESCRIPTOR);

	private TagConstants() {
	    // prevent construction
	}
}
