/*
 * Holds the option keys that name the header and body link settings. The private constructor keeps
 * the class from being instantiated.
 */
package com.talnoro.message.importer;

/**
 * A collection of constants used by the message import.
 */
public final class ImportConstants {

    /**
     * Denotes source header link option
     */
    public static final String HEADER_LINK_OPTION = "header_link_option";

    /**
     * Denotes source body link option
     */
    public static final String BODY_LINK_OPTION = "body_link_option";
    
    private ImportConstants() {
        // close constructor
    }
}
