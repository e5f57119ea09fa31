package com.talnoro.a3.packetiser;

/**
 * Receives notifications from a packetiser when a message has been extracted
 * from the incoming provided data.
 */
public interface PacketiserListener {

    /**
     * Notification that a complete message has been received by the packetiser.
     *
     * @param message
     *            the complete message
     * @param onStreamEnd
     *            indicates that the message was flushed as the final message
     */
    void onCompleteMessage(byte[] message, boolean onStreamEnd);

    /**
     * Notification that the packetiser received data it could not process.
     *
     * @param msg
     *            a description of the problem
     * @param contents
     *            the invalid data
     */
    void onInvalidData(String msg, byte[] contents);
}
