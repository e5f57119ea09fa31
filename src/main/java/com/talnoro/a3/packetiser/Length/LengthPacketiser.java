package com.talnoro.a3.packetiser.Length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.config.Config;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

/**
 * Various methods of doing transport header parsing as length, fixed length messages and variable length with token.
 */
public class LengthPacketiser extends Packetiser {
    public static final String TYPE = "Length";
    public enum LengthTypes {
        fixedLength, token, offset, prefix
    }

    public enum Formats {
        Bytes {
            @Override
			public String toString() {
                return GHMessages.LengthPacketiser_bytes;
            }
        },
        ASCII
    }

    private static final int CURRENT_CONFIG_VERSION = 2;
    private static final int DEFAULT_CONFIG_VERSION = 1;

    private static final String CONFIG_VERSION = "version";
    private static final String FIXED_LENGTH = "fixedLength";
    private static final String TYPE_CONFIG_VALUE = "type";
    private static final String TOKEN = "token";
    private static final String OFFSET = "offset";
    private static final String SIZE = "size";
    private static final String FORMAT = "format";
    private static final String SWAP_BYTES = "swapBytes";
    private static final String INCLUDE_PREFIX = "includePrefix";
    private static final String PROPAGATE_PREFIX = "propagatePrefix";

    private int                 m_length              = 0;
    private Formats             m_format              = Formats.ASCII;
    private String              m_token               = "";
    private int                 m_offset              = 0;
    private int                 m_lengthSize          = 0;
    private LengthTypes         m_type                = LengthTypes.fixedLength;
    private boolean             m_swapByteOrder       = false;
    private boolean             m_lengthIncludesPrefix= false;
    private boolean             m_propagatePrefix     = false;
    private long                m_maxSendSize;

    @Override
    public String getPacketiserType() {
        return TYPE;
    }

    /**
     * @return Length of a fixed-length message
     */
    public int getLength() {
		return m_length;
	}

    /**
     * @param length Length of a fixed-length message
     */
    public void setLength(int length) {
		this.m_length = length;
	}

    /**
     * @return format type
     */
    public Formats getFormat() {
		return m_format;
	}

    /**
     * @param format    format type
     */
    public void setFormat(Formats format) {
		this.m_format = format;
		X_updateMaxSendSize(m_format, m_type, m_lengthSize);
	}

    /**
     * @return Token that indicates that a length is coming up
     */
    public String getToken() {
		return m_token;
	}

    /**
     * @param token Token that indicates that a length is coming up
     */
    public void setToken(String token) {
		this.m_token = token;
	}

    /**
     * @return Number of characters from the start of the message to the length value
     */
    public int getOffset() {
		return m_offset;
	}

    /**
     * @param offset Number of characters from the start of the message to the length value
     */
	public void setOffset(int offset) {
		this.m_offset = offset;
	}

	/**
	 * @return Number of characters in the length value
	 */
	public int getLengthSize() {
		return m_lengthSize;
	}

    /**
     * @param lengthSize Number of characters in the length value
     */
	public void setLengthSize(int lengthSize) {
		this.m_lengthSize = lengthSize;
		X_updateMaxSendSize(m_format, m_type, m_lengthSize);
	}

    /**
     * @return the LengthType
     */
	public LengthTypes getType() {
		return m_type;
	}

    /**
     * @param type the LengthType
     */
	public void setType(LengthTypes type) {
		this.m_type = type;
		X_updateMaxSendSize(m_format, m_type, m_lengthSize);
	}

    /**
     * @return    true if the byte order is being swapped
     */
	public boolean isSwapByteOrder() {
		return m_swapByteOrder;
	}

    /**
     * @param swapByteOrder    Sets byte order swapping mode while parsing byte length indicator
     */
	public void setSwapByteOrder(boolean swapByteOrder) {
		this.m_swapByteOrder = swapByteOrder;
	}

	/**
	 * @return <code>true</code> if the length includes the prefix
	 */
	public boolean isLengthIncludesPrefix() {
	    return m_lengthIncludesPrefix;
	}

    /**
     * @param includes    true if the prefix is to be included
     */
    public void setLengthIncludesPrefix(boolean includes) {
        this.m_lengthIncludesPrefix = includes;
    }

    public void setPropagatePrefix(boolean flag) {
        this.m_propagatePrefix = flag;
    }

    public boolean isPropagatePrefix() {
        return m_propagatePrefix;
    }

    /**
     * @see com.talnoro.a3.packetiser.Packetiser#restoreSettingsState(com.talnoro.config.Config)
     */
    @Override
    protected void restoreSettingsState(Config subConfig) {
        m_type = LengthTypes.valueOf(subConfig.getString(TYPE_CONFIG_VALUE, LengthTypes.fixedLength.name()));
        m_format = Formats.valueOf(subConfig.getString(FORMAT, Formats.ASCII.name()));
        m_length = subConfig.getInt(FIXED_LENGTH, 0);
        m_offset = subConfig.getInt(OFFSET, 0);
        m_token = subConfig.getString(TOKEN);
        m_lengthSize = subConfig.getInt(SIZE, 4);
        m_swapByteOrder = subConfig.getBoolean(SWAP_BYTES, false);
        X_updateMaxSendSize(m_format, m_type, m_lengthSize);
        m_lengthIncludesPrefix = subConfig.getBoolean(INCLUDE_PREFIX, false);
        m_propagatePrefix = subConfig.getBoolean(PROPAGATE_PREFIX, true);

        X_migrate(subConfig);
    }

    /**
     * Migrates an old configuration to a new that is backward compatible.
     * @param config the old configuration to migrate
     */
    private void X_migrate(final Config config) {
        final int version = config.getInt(CONFIG_VERSION, DEFAULT_CONFIG_VERSION);
        if (version == DEFAULT_CONFIG_VERSION) {
            if (m_type == LengthTypes.offset || m_type == LengthTypes.token) {
                m_lengthIncludesPrefix = true;
                m_propagatePrefix = true;
            } else if (m_type == LengthTypes.prefix) {
                m_propagatePrefix = false;
            }
        }

    }

    private void X_updateMaxSendSize(final Formats format, final LengthTypes type, final int lengthSize) {
        final int base;
        if (Formats.Bytes == format) {
            base = (1 << 8);
        }
        else {
            base = 10;
        }

        if (LengthTypes.fixedLength != type) {
            m_maxSendSize = 0;

            for (int i = 0; i < lengthSize; ++i) {
                m_maxSendSize *= base;
                m_maxSendSize += (base - 1);
            }
        } else {
            m_maxSendSize = Integer.MAX_VALUE;
        }
    }

    /**
     * @see com.talnoro.a3.packetiser.Packetiser#saveSettingsState(com.talnoro.config.Config)
     */
    @Override
    protected void saveSettingsState(Config subConfig) {
        subConfig.set(TYPE_CONFIG_VALUE,m_type.name());
        subConfig.set(FORMAT,m_format.name());
        subConfig.set(FIXED_LENGTH, m_length);
        subConfig.set(OFFSET, m_offset);
        subConfig.set(TOKEN, m_token);
        subConfig.set(SIZE, m_lengthSize);
        subConfig.set(SWAP_BYTES, m_swapByteOrder);
        subConfig.set(INCLUDE_PREFIX, m_lengthIncludesPrefix);
        subConfig.set(CONFIG_VERSION, CURRENT_CONFIG_VERSION);
        subConfig.set(PROPAGATE_PREFIX, m_propagatePrefix);
    }

    /**
     * @see com.talnoro.a3.packetiser.Packetiser#processBytes(byte[],boolean)
     */
    @Override
    public void processBytes(byte[] recBuffer, boolean isMessageComplete) {
        if (recBuffer != null) {
            m_rawData.append(recBuffer);
        }

        if (m_rawData.length() == 0) {
            // Nothing to process!
            return;
        }
        if (m_type == LengthTypes.fixedLength) {
            if (m_length == 0) {
                if (this.isReadUntilEndOfStream()) {
                    if (isMessageComplete) {
                        fireOnCompleteMessage(m_rawData.get(m_rawData.length()), isMessageComplete);
                        m_rawData.delete(m_rawData.length());
                    }
                } else {
                    fireOnCompleteMessage(m_rawData.get(m_rawData.length()), isMessageComplete);
                    m_rawData.delete(m_rawData.length());
                }
            }
            else {
                while (m_rawData.length() >= m_length) {
                    fireOnCompleteMessage(m_rawData.get(m_length), isMessageComplete && m_rawData.length() == m_length);
                    m_rawData.delete(m_length);
                }
            }
        } else if (m_type == LengthTypes.offset) {
            int length = 0;

            if (m_rawData.length() < m_offset + m_lengthSize) {
                return; // Still waiting
            }

            byte[] temp = new byte[m_lengthSize];
            System.arraycopy(m_rawData.toString().getBytes(), m_offset, temp, 0, m_lengthSize);

            if (m_format == Formats.Bytes) {
                if (m_swapByteOrder) {
                    length = X_swapByteOrder(temp);
                }
                else {
                    length = X_convertFromBytes(temp);
                }
            } else {
                length = X_parseLengthFromString(new String(temp));
                if (length < 0) {
                    return;
                }
            }

            if (!X_assertNonZeroLength(length)) {
                return;
            }

            /*
             * as offset based length indicators can start at any offset within the
             * message it is safe to contain the overall lengths
             */
            if (!m_lengthIncludesPrefix) {
                length += m_offset + m_lengthSize;
            } else if (!X_assertNonZeroLength(length < m_offset + m_lengthSize ? 0 : length)) {
                return;
            }

            if (m_rawData.length() >= length) {
                if (!m_propagatePrefix) {
                    final int headerLength = m_offset + m_lengthSize;
                    m_rawData.delete(headerLength);

                    // adjust the length to compensate for the fact that we have already removed the header data
                    length -= headerLength;
                }

                fireOnCompleteMessage(m_rawData.get(length), isMessageComplete && m_rawData.length() == length);
                m_rawData.delete(length);
                processBytes(null, isMessageComplete);
            }
        } else if (m_type == LengthTypes.prefix) {
            int length = 0;

            if (m_rawData.length() < m_lengthSize) {
                return; // Still waiting
            }

            byte[] temp = m_rawData.get(m_lengthSize);
            if (m_format == Formats.Bytes) {
                if (m_swapByteOrder) {
                    length = X_swapByteOrder(temp);
                }
                else {
                    length = X_convertFromBytes(temp);
                }
            } else {
                length = X_parseLengthFromString(new String(temp, StandardCharsets.US_ASCII));
                if (length < 0) {
                    return;
                }
            }

            /*
             * The length indicator is at the front of the message, so unless it already
             * includes the prefix, the prefix size is added to get the overall length.
             */
            if (!m_lengthIncludesPrefix) {
                length += m_lengthSize;
            } else if (!X_assertNonZeroLength(length < m_lengthSize ? 0 : length)) {
                return;
            }

            if (m_rawData.length() >= length) {
                if (!m_propagatePrefix) {
                    m_rawData.delete(m_lengthSize);
                    length -= m_lengthSize;
                }

                fireOnCompleteMessage(m_rawData.get(length), isMessageComplete && m_rawData.length() == length);
                m_rawData.delete(length);
                processBytes(null, isMessageComplete);
            }
        } else if (m_type == LengthTypes.token) {
            int length = 0;
            byte[] token = m_token.getBytes(StandardCharsets.ISO_8859_1);

            if (m_rawData.length() < token.length + m_lengthSize) {
                return; // Still waiting
            }

            int offset = m_rawData.indexOf(token);
            if (offset == -1) {
                return;
            }

            offset += token.length;

            if (m_rawData.length() < offset + m_lengthSize) {
                return; // Still waiting
            }

            byte[] temp = new byte[m_lengthSize];
            System.arraycopy(m_rawData.toString().getBytes(), offset, temp, 0, m_lengthSize);
            if (m_format == Formats.Bytes) {
                if (m_swapByteOrder) {
                    length = X_swapByteOrder(temp);
                }
                else {
                    length = X_convertFromBytes(temp);
                }
            } else {
                length = X_parseLengthFromString(new String(temp));
                if (length < 0) {
                    return;
                }
            }

            if (!X_assertNonZeroLength(length)) {
                return;
            }

            /*
             * Unless the length already includes the prefix, everything up to and
             * including the length field is added to the length.
             */
            if (!m_lengthIncludesPrefix) {
                length += offset + m_lengthSize;
            } else if (!X_assertNonZeroLength(length < offset + m_lengthSize ? 0 : length)) {
                return;
            }

            if (m_rawData.length() >= length) {
                if (!m_propagatePrefix) {
                    m_rawData.delete(offset + m_lengthSize);
                    length -= offset + m_lengthSize;
                }

                fireOnCompleteMessage(m_rawData.get(length), isMessageComplete && m_rawData.length() == length);
                m_rawData.delete(length);
                processBytes(null, isMessageComplete);
            }
        }

        if (isMessageComplete && m_rawData.length() > 0) {
            fireOnCompleteMessage(m_rawData.get(m_rawData.length()), true);
            m_rawData.delete(m_rawData.length());
        }
    }

    /**
     * Parses a length decimalised as a string
     *
     * @param strLen  Length of the message encoded as a String
     * @return length of the message to be processed
     */
    private int X_parseLengthFromString(String strLen) {
        int length;
        try {
            length = Integer.parseInt(strLen);
        }
        catch (NumberFormatException e) {
                length = -1;
        }

        if (length < 0) {
            fireOnInvalidData(MessageFormat.format(GHMessages.LengthPacketiser_expectLengthButFound, strLen), m_rawData.get(m_rawData.length()));
            m_rawData.delete(m_rawData.length());
        }
        return length;
    }

    /**
     * Checks for zero length, returns boolean (pass/fail)
     *
     * @param length length of the message
     */
    private boolean X_assertNonZeroLength(int length) {
        if (length == 0) {
            fireOnInvalidData(GHMessages.LengthPacketiser_zeroLength, m_rawData.get(m_rawData.length()));
            m_rawData.delete(m_rawData.length());
            return false;
        }
        return true;
    }

    /**
     *
     * Converts a little endian byte representation into the int value.
     * @param b byte array to be converted to int value
     */
    private int X_swapByteOrder(byte[] b) {
        int value = 0;
        int max = b.length;
        for(int i=max-1;i>=0; i--){
            value <<=8;
            value += b[i] & 0xFF;
        }
        return value;
    }

    /**
     * Converts big endian byte representation into the int
     * value. The same as X_swapByteOrder except
     * for the for loop that reads starting from 0 index.
     * @param b byte array to be converted to int value
     */
    private int X_convertFromBytes(byte[] b) {
        int value = 0;
        int max = b.length;
        for(int i=0;i<max; i++){
            value <<=8;
            value += b[i] & 0XFF;
        }
        return value;
    }

    /**
     * @see com.talnoro.a3.packetiser.Packetiser#enabledPrepareMessage(byte[],boolean)
     */
    @Override
    protected byte[] enabledPrepareMessage(byte[] preSendBuffer, boolean isMessageComplete) {
        if (preSendBuffer.length > m_maxSendSize) {
            throw new RuntimeException(MessageFormat.format(GHMessages.LengthPacketiser_exceedMaxSize, m_maxSendSize));
        }
        if (m_type == LengthTypes.fixedLength) {
            return preSendBuffer;
        } else {
            int location = 0;
            byte[] retVal = preSendBuffer;

            if (m_type == LengthTypes.offset) {
                if (!m_propagatePrefix) {
                    retVal = new byte[(preSendBuffer.length + m_offset + m_lengthSize)];
                    System.arraycopy(preSendBuffer, 0, retVal, m_offset + m_lengthSize, preSendBuffer.length);
                }
                location = m_offset;
            } else if (m_type == LengthTypes.prefix) {
                if (!m_propagatePrefix) {
                    retVal = new byte[(preSendBuffer.length + m_lengthSize)];
                    System.arraycopy(preSendBuffer, 0, retVal, m_lengthSize, preSendBuffer.length);
                }
                location = 0;
            } else if (m_type == LengthTypes.token) {
                byte[] token = m_token.getBytes(StandardCharsets.ISO_8859_1);

                if (m_propagatePrefix) {
                    int iStrIndex = 0;
                    for (location = 0; location <= preSendBuffer.length - m_lengthSize; ++location) {
                        for (iStrIndex = 0; iStrIndex < token.length && preSendBuffer[location + iStrIndex] == token[iStrIndex]; ++iStrIndex) { }
                        if (iStrIndex == token.length) {
                            break;
                        }
                    }

                    if (iStrIndex != token.length) {
                        throw (new RuntimeException(MessageFormat.format(GHMessages.LengthPacketiser_unablePrepareBuffer, m_token)));
                    }

                    location += token.length;

                } else {
                    retVal = new byte[(preSendBuffer.length + token.length + m_lengthSize)];
                    System.arraycopy(preSendBuffer, 0, retVal, m_lengthSize + token.length, preSendBuffer.length);
                    System.arraycopy(token, 0, retVal, 0, token.length);
                    location = token.length;
                }
            }

            byte[] lenBuffer = new byte[m_lengthSize];

            int len = retVal.length;

            /* now depending on whether the length indicator is a prefix or can contain everything
             * we have to calculate the length
             */
            if (!m_lengthIncludesPrefix) {
                len -= location;
                len -= m_lengthSize;
            }

            if (m_format == Formats.Bytes) {
                if (m_swapByteOrder) {
                    for (int i = 0; i < m_lengthSize; i++) {
                        lenBuffer[i] = (byte) (len & 0xff);
                        len = len >> 8;
                    }
                } else {
                    for (int i = m_lengthSize; i > 0; i--) {
                        lenBuffer[i - 1] = (byte) (len & 0xff);
                        len = len >> 8;
                    }
                }
            }
            else {
                String s = String.format("%0" + m_lengthSize + "d", len);
                lenBuffer = s.getBytes();
            }

            System.arraycopy(lenBuffer, 0, retVal, location, m_lengthSize);

            return retVal;
        }
    }
}
