/*
 * Base class for packetisers: it splits inbound bytes into messages, frames outbound ones, and
 * saves and restores its settings in a Config. Every final processBytes overload copies the
 * requested bytes and hands them to the abstract two-argument form. There a subclass builds
 * messages, can keep partial input in m_rawData, and reports results to listeners through
 * fireOnCompleteMessage or fireOnInvalidData. Outbound data goes through prepareMessage, which is
 * gated by the write-enabled flag, and subclass settings live in a nested child config.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;

import java.util.ArrayList;
import java.util.Iterator;

abstract public class Packetiser implements PacketReader, PacketWriter, PacketPeeker, ConfigSerializable {

    /**
     * saveState writes the type and getType reads it back; the write flag and the settings child
     * are used by both saveState and restoreState.
     */
    private static final String PACKETISER_TYPE_CONFIG_VALUE = "packetiserType";
    private static final String PACKETISER_SETTINGS_CONFIG = "packetiserConfig";
    private static final String WRITE_ENABLED_CONFIG_VALUE = "writeEnabled";

    /**
     * Nothing in this class acts on the flag; the accessors only store and return it.
     */
    private boolean readUntilEndOfStream = false;

	/**
	 * Returns <code>true</code> to indicate that this packetiser has been marked as
	 * reading until the end of stream (typically by the transport), or <code>false</code>
	 * to continue using whatever means of determining the end of a packet message that
	 * the packetiser itself determines.
	 *
	 * @return <code>true</code> to indicate that this packetiser has been marked as
	 *         reading until the end of the stream (typically by the transport), or
	 *         <code>false</code> to continue using whatever means of determining the end
	 *         of a packet message that the packetiser itself determines.
	 */
    public boolean isReadUntilEndOfStream() {
    	return readUntilEndOfStream;
    }

    /**
     * Sets whether to read the stream until the end or not.
     *
     * @param flag
     *           <code>true</code> to read to the end of the stream, <code>false</code> to
     *           continue with the selected packetiser.
     */
    public void setReadUntilEndOfStream(boolean flag) {
    	readUntilEndOfStream = flag;
    }

    /**
     * Returns the packetiser type (as associated with the registered
     * <code>PacketiserFactory</code>) that the provided configuration will create
     *
     * @param config
     *            the configuration to produce the packetiser type
     * @return the packetiser type
     */
    public static String getType(Config config) {
        // A null config yields null rather than throwing.
        if (config == null) {
            return null;
        }
    	return config.getString(PACKETISER_TYPE_CONFIG_VALUE);
    }

    public abstract String getPacketiserType();

    /**
     * Protected so subclasses can keep partly received input here; reset asks it to delete its
     * whole current length.
     */
    protected ByteBuffer m_rawData = new ByteBuffer();

    /**
     * Add, remove and both fire methods lock this list, and the contains check in add keeps each
     * listener in it at most once.
     */
    private final ArrayList<PacketiserListener> m_listeners = new ArrayList<PacketiserListener>();

    /**
     * True for a new instance, but restoreState sets it to false when the config lacks the
     * write-enabled key.
     */
    private boolean m_writeEnabled = true;

    public boolean isWriteEnabled() {
        return m_writeEnabled;
    }

    public void setWriteEnabled(boolean writeEnabled) {
        m_writeEnabled = writeEnabled;
    }

    public void addPacketiserListener(PacketiserListener listener) {
        synchronized (m_listeners) {
            if(!m_listeners.contains(listener)) {
                m_listeners.add(listener);
            }
        }
    }

    public void removePacketiserListener(PacketiserListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    /**
     * Reads inbound data from the specified buffer, and forms packets out of it.
     * @param buffer The buffer to read inbound byte data from
     * @param flushedFinalMessage Whether any data still buffered at the end of this data
     * should be flushed as the final message
     *
     * @throws PacketiserProcessingException if it's not possible to read the inbound data
     */
    public abstract void processBytes(byte[] buffer, boolean flushedFinalMessage) throws PacketiserProcessingException;

    public final void processBytes(byte[] buffer, int offset, int bytes, boolean flushedFinalMessage) throws PacketiserProcessingException {
        // Copies the slice into a fresh array, so the subclass always gets data starting at index
        // 0; with offset 2 and bytes 4 on a 10-byte buffer, it gets elements 2 to 5. Out-of-range
        // values make arraycopy throw before any processing.
        final byte[] procBytes = new byte[bytes];
        System.arraycopy(buffer, offset, procBytes, 0, bytes);
        processBytes(procBytes, flushedFinalMessage);
    }

    public final void processBytes(byte[] buffer, int bytes, boolean flushedFinalMessage) throws PacketiserProcessingException {
        processBytes(buffer, 0, bytes, flushedFinalMessage);
    }

    public final void processBytes(byte[] buffer, int bytes) throws PacketiserProcessingException {
        processBytes(buffer, bytes, false);
    }

    public final void processBytes(byte[] buffer) throws PacketiserProcessingException {
        processBytes(buffer, buffer.length, false);
    }


    /**
     * Resets the raw data
     */
    public void reset() {
    	m_rawData.delete(m_rawData.length());
    }

    @Override
    public final byte[] prepareMessage(byte[] buffer, boolean lastPacket) throws PacketiserProcessingException {
        // When writing is disabled, the caller's own array is returned with no framing added.
        if (m_writeEnabled){
            return enabledPrepareMessage(buffer, lastPacket);
        }
        else{ //write disabled
            return buffer;
        }
    }

    protected byte[] enabledPrepareMessage(byte[] buffer, boolean lastPacket) throws PacketiserProcessingException {
        return buffer;
    }

    @Override
    public int getNextPacketLength(final byte[] buffer) throws IllegalArgumentException {
        return -1;
    }

    public final void restoreState(Config config) {
        // A missing key means writing is disabled rather than the field's default of true; when
        // the key is present, getBoolean is asked with true as its default.
        if(config.getParameters_containsKey(WRITE_ENABLED_CONFIG_VALUE)) {
            m_writeEnabled = config.getBoolean(WRITE_ENABLED_CONFIG_VALUE, true);
        }else{
            m_writeEnabled = false;
        }

        Config settings = config.getChild(PACKETISER_SETTINGS_CONFIG);
        // When the child is absent, a new config from createNew is passed instead of null.
        if(settings == null) {
            settings = config.createNew(PACKETISER_SETTINGS_CONFIG);
        }
        restoreSettingsState(settings);
    }

    protected abstract void restoreSettingsState(Config config);

    public final void saveState(Config config) {
        // Stored for getType and for factories that create from a Config; restoreState does not
        // read it back.
        config.set(PACKETISER_TYPE_CONFIG_VALUE, getPacketiserType());

        config.set(WRITE_ENABLED_CONFIG_VALUE, isWriteEnabled());

        // Subclass settings are written into the child before it is attached.
        Config settings = config.createNew(PACKETISER_SETTINGS_CONFIG);
        saveSettingsState(settings);
        config.addChild(settings);
    }

    protected abstract void saveSettingsState(Config config);

    protected void fireOnCompleteMessage(byte[] message, boolean flushedFinalMessage) {
        // Listeners are called in registration order while the list lock is held, so add and
        // remove on other threads wait until notification ends.
        synchronized (m_listeners) {
            for (Iterator<PacketiserListener> i = m_listeners.iterator(); i.hasNext();) {
                PacketiserListener listener = i.next();
                listener.onCompleteMessage(message, flushedFinalMessage);
            }
        }
    }

    protected void fireOnInvalidData(String msg, byte[] contents) {
        synchronized (m_listeners) {
            for (Iterator<PacketiserListener> i = m_listeners.iterator(); i.hasNext();) {
                PacketiserListener listener = i.next();
                listener.onInvalidData(msg, contents);
            }
        }
    }

    /**
     * The exception that is thrown if the Packetiser can't process the data
     * correctly.
     */
    public static class PacketiserProcessingException extends Exception {
        public PacketiserProcessingException(Throwable t) {
            super(t);
        }
    }

    public boolean isConfigurable() {
        return true;
    }
}
