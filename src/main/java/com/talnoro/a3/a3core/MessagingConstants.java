/*
 * Suffixes for the subscribe, publish and reply schema names.
 */
package com.talnoro.a3.a3core;

public interface MessagingConstants {

    String SUBSCRIBE_SCHEMA_SUFFIX = ".subscribe";
    String PUBLISH_SCHEMA_SUFFIX = ".publish";
    String SEND_REPLY_SCHEMA_SUFFIX = ".sendReply";
    String RECEIVE_REPLY_SCHEMA_SUFFIX = ".receiveReply";    
}
