/*
 * Stand-in for ObjectCommunicatorImpl of the tool's comms library (com.greenhat.vie.comms.util),
 * which no registry serves and whose server is not rebuilt. The plug-in names only its
 * SecurityToken, which it carries along in calling and security contexts.
 */
package com.greenhat.vie.comms.util;

/**
 * The connection to the tool's server; here only the holder of its security token type.
 */
public final class ObjectCommunicatorImpl {

    private ObjectCommunicatorImpl() {
    }

    /**
     * The token that identifies a caller to the server.
     */
    public static final class SecurityToken {

        /**
         * @param value the token as the server issued it; the plug-in only carries the token along
         *        and never reads it
         */
        public SecurityToken(final String value) {
        }
    }
}
