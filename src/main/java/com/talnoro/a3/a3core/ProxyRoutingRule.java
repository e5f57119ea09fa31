package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * This class represents a virtual routing rule which transforms existing messages subscribed
 * from some source, by republishing them to the configured publish config.
 *
 */
public interface ProxyRoutingRule {

    /**
     * Calling this method will cause your routing rule to start
     * @throws RoutingException propoagate any errors that occur subscribing or publishing messages
     */
    void startRouting() throws RoutingException;

    /**
     * Calling this method will cause your routing rule to stop
     *
     * This method must cause the transport to stop side-effecting and the listener threads
     * to stop
     *
     * @throws RoutingException propoagate any errors that occur stopping the rule
     *
     */
    void stopRouting() throws RoutingException;

    /**
     * Create a modified subscription message based on the original subscription
     * config.
     *
     * @param originalSubscriptionMsgConfig
     * @return A modified subscription message config which will cause
     * messages to be returned which can be modified and eventually
     * published
     */
    Config createModifiedSubscribeConfig(Config originalSubscriptionMsgConfig);

    /**
     * Thrown when an exception occurs during the processing of routing messages.
     */
    class RoutingException extends Exception {
        /**
         * @param msg The error message
         */
        public RoutingException(String msg) {
            // Message only; getCause() is null.
            super(msg);
        }

        /**
         * @param msg The error message
         * @param cause The Throwable that caused this exception
         */
        public RoutingException(String msg, Throwable cause) {
            // Keeps the underlying failure as the cause.
            super(msg, cause);
        }

    }
}
