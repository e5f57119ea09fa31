/*
 * Defines the inbound side of a packetiser. Listeners are registered, raw bytes are fed in through
 * the processBytes overloads, and reset discards a partly built message. Packetiser implements
 * this interface together with PacketWriter and PacketPeeker.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.Packetiser.PacketiserProcessingException;

/**
 * In the three-argument overload, the parameter named offset is used as a byte count: Packetiser
 * reads that many bytes starting at index 0, so processBytes(buf, 4, true) reads buf[0] to buf[3].
 * The shorter overloads pass false for flushedFinalMessage, and the one-argument form reads the
 * whole array. Passing true marks the end of the stream, so bytes still buffered can be emitted as
 * a last message; Packetiser's fireOnCompleteMessage hands the flag to listeners as onStreamEnd.
 */
public interface PacketReader {
    /** Adds another listener to this packetiser of inbound data */
    void addPacketiserListener(PacketiserListener l);

    /** Removes a listener from this packetiser of inbound data */
    void removePacketiserListener(PacketiserListener l);

    /**
     * Reads inbound data from the specified buffer, and forms packets out of it.
     *
     * @param buffer
     *            the buffer to read inbound byte data from
     * @param offset
     *            the offset within the buffer to read data from
     * @param bytes
     *            the number of bytes to read
     * @param flushedFinalMessage
     *            whether any data still buffered at the end of this data should be
     *            flushed as the final message
     * @throws PacketiserProcessingException
     *             if it's not possible to read the inbound data
     */
    void processBytes(byte[] buffer, int offset, int bytes, boolean flushedFinalMessage) throws PacketiserProcessingException;

    /**
     * Reads inbound data from the specified buffer, and forms packets out of it.
     *
     * @param buffer
     *            the buffer to read inbound byte data from
     * @param offset
     *            the number of bytes in the buffer that should be read
     * @param flushedFinalMessage
     *            whether any data still buffered at the end of this data should be
     *            flushed as the final message
     * @throws PacketiserProcessingException
     *             if it's not possible to read the inbound data
     */
    void processBytes(byte[] buffer, int offset, boolean flushedFinalMessage) throws PacketiserProcessingException;

    /**
     * Reads inbound data from the specified buffer, and forms packets out of it.
     *
     * @param buffer
     *            the buffer to read inbound byte data from
     * @param offset
     *            the number of bytes in the buffer that should be read
     *
     * @throws PacketiserProcessingException
     *             if it's not possible to read the inbound data
     */
    void processBytes(byte[] buffer, int offset) throws PacketiserProcessingException;

    /**
     * Reads inbound data from the specified buffer, and forms packets out of it.
     *
     * @param buffer
     *            the buffer to read inbound byte data from
     * @throws PacketiserProcessingException
     *             if it's not possible to read the inbound data
     */
    void processBytes(byte[] buffer) throws PacketiserProcessingException;

    /**
     * Reset any state maintained by the packetiser, such as any part of a partly
     * received message.
     */
    void reset();

}
