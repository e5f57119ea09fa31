/*
 * Declares one optional query for the length of the next packet in a byte array without consuming
 * it; Packetiser implements it by always returning -1, which means the length is unknown.
 */
package com.talnoro.a3.packetiser;

public interface PacketPeeker {

    /**
     * Optional operation that attempts to extract the length of the next packet from the
     * provided byte buffer without actually processing the packet.
     *
     * @param buffer
     *            the byte buffer that contains the next packet
     * @return the length of the next packet or <code>-1</code> if the length cannot be
     *         determined.
     * @throws IllegalArgumentException
     *             if the buffer is corrupt and therefore the packet length cannot be
     *             determined.
     */

    int getNextPacketLength(byte[] buffer) throws IllegalArgumentException;

}
