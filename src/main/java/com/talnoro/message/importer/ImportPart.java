package com.talnoro.message.importer;

/**
 * An enumeration to define the parts of a message that can be imported.
 */
public enum ImportPart {

    /**
     * Identify the header of the message.
     */
    HEADER,

    /**
     * Identify the body of the message.
     */
    BODY,

    /**
     * Identify both the header and body of the message.
     */
    HEADER_AND_BODY;
}
