/*
 * Gives transport templates default publisher/subscriber mapping that carries only the
 * "MessageType" value between a message and a config. Monitor mapping and consumer-type setting do
 * nothing. The MessageFieldNode overloads turn the node into a message field and take its message
 * value. They then pass that message to the mapper's Message overload, so a subclass overriding
 * that overload also handles node input.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

public abstract class BaseTransportTemplate extends AbstractTransportTemplate implements TransportTemplate.TransportMapperUtils {
    /**
     * Maps a messagefieldnode from the publisher side (where it's the top of the message tree)
     * across to the config of a standard subscriber
     *
     * @param mapper The mapper used to apply the message
     * @param source The messagefieldnode to be mapped
     * @param sourceConfig The config to be applied to
     */
    public static void mapPubToSub(TransportTemplate.TransportMapperUtils mapper, MessageFieldNode source, Config sourceConfig) {
        // A null node gives a null header, which the Message overload then ignores.
        final Message header = source == null ? null : MessageFieldConversionUtils.createMessageField(source).getMessageValue();
        mapper.mapPubToSub(header, sourceConfig);
    }

    @Override
    public void mapPubToMonitor(Message source, Config target) {
        // Default - do nothing
    }

    /**
     * Maps a message from the publisher side across to the config of a standard subscriber.
     * <p>
     * A string MessageType field of the message is copied into the MessageType setting of the config.
     *
     * @param source The message to be mapped
     * @param target The config to be applied to
     */
    @Override
    public void mapPubToSub(Message source, Config target) {
        if (source != null && target != null) {
            final MessageField field = source.getChild("MessageType");
            if (field != null) {
                final Object msgType = field.getValue();
                // A MessageType field whose value is not a String leaves the config unchanged.
                if (msgType instanceof String) {
                    target.set("MessageType", (String)msgType);
                }
            }
        }
    }

    @Override
    public void mapPubToSub(MessageFieldNode source, Config sourceConfig) {
        // Passes this as the mapper, so a subclass's override of mapPubToSub(Message, Config)
        // receives the converted node.
        mapPubToSub(this, source, sourceConfig);
    }

    @Override
    public void mapSubToPub(Config source, Message target) {
        // Reverse of mapPubToSub: a non-null MessageType setting in the config is added to the
        // message as a STRING-typed field.
        if (source != null && target != null) {
            final String msgType = source.getString("MessageType");
            if (msgType != null) {
                final MessageField messageType = new MessageField();
                messageType.setName("MessageType");
                messageType.setValue(msgType, NativeTypes.STRING.getType());
                target.add(messageType);
            }
        }
    }

    @Override
    public void setConsumerType(Config config, boolean isWatch) {
        // do nothing
    }
}
