package com.talnoro.tags;

/**
 * The kinds of provider a tag can come from.
 */
public enum TagType {
    
    /** Indicates that the tag is provided by the user. */
    USER,
    
    /** Indicates that the tag is provided by an environment.*/
    ENVIRONMENT,
    
    /** Indicates that the tag is provided by the System. */
    SYSTEM,
    
    /** Indicates that the tag is provided by the dynamic mime multipart message data model. */
    DYNAMIC_MIME_MULTIPART,

    /** Indicates that the tag is provided by the top level of the dynamic mime multipart message data model. */
    DYNAMIC_MIME_MULTIPART_TOP_LEVEL
}
