/*
 * Supplies the root node's child at index 0, cast to MessageFieldNode, as the payload.
 */
package com.talnoro.a3.a3utils;

/**
 * Obtains the 1st element of an envelope's body.
 *
 */
public class FirstChildPayloadMediator extends MessagePayloadMediator {
    @Override
    public MessageFieldNode getPayload(MessageFieldNode rootNode) {
        return rootNode.getChild(0);
    }
}
