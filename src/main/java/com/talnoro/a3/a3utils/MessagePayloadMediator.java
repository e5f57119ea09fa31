package com.talnoro.a3.a3utils;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

/**
 * Generic Static Schema message mediation logic to remove wrapping headers
 * and other metadata to extract the payload.
 */
public abstract class MessagePayloadMediator implements PayloadMediator{

  
  /**
   * @param rootNode                     The node to be augmented with body children however deemed appropriate
   * @param messageSchema                The schema being used
   * @param defaultRoot                  If a new body node will be created elements will be created using this root
   * @param messageFieldNodeSettings     The settings
   * @return                             The body message 
   * @deprecated Replaced by {@link PayloadMediator#getPayload(MessageFieldNode)}
   */
  @Deprecated
  public MessageFieldNode initPayload(MessageFieldNode rootNode, Schema messageSchema, Root defaultRoot, MessageFieldNodeSettings messageFieldNodeSettings) {
    // The schema, root and settings arguments are ignored, and only the node is passed to
    // getPayload.
    return getPayload(rootNode);
  }

  /**
   * @param fullRuntimeMessage           The message that contains the payload at some location, sometimes however it may be the same object.
   * @return                             The body part of the message. A subclass may return the unmodified input param or a copy of a subtree of the runtime message
   */
  @Override
  public MessageFieldNode getPayload(MessageFieldNode fullRuntimeMessage){
    // Returns the same object, not a copy, so changes to the result change the message.
    return fullRuntimeMessage;
  }
}
