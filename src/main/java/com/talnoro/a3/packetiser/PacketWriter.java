/*
 * Declares the outbound step that turns a buffer into one packet before it is sent over the
 * transport.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.Packetiser.PacketiserProcessingException;

/**
 * Packetiser makes prepareMessage final and returns the buffer untouched when writing is disabled,
 * so any header or footer framing happens only in enabledPrepareMessage.
 */
public interface PacketWriter {
    /**
     * Should be called prior to sending the provided buffer to the driven transport.
     * This method should return the provided data as a single packet of data. Some
     * packetisers may add packet header or packet footer information to the data.
     *
     * @param buffer
     *            the data to send
     * @param isLastPacket
     *            indicates whether this buffer should be considered to be the last packet
     *            in a message. May be ignored by some packetisers
     * @return the packet ready to send via the driven transport
     * @throws PacketiserProcessingException
     *             if the packet could not be prepared
     */

    byte[] prepareMessage(byte[] buffer, boolean isLastPacket) throws PacketiserProcessingException;
}
