/*
 * Splits an incoming byte stream into messages that begin with a start token and end with an end
 * token followed by a fixed number of trailing bytes, and wraps outgoing messages in the two
 * tokens. processBytes appends each chunk to the inherited m_rawData buffer and keeps m_foundStart
 * and m_searchFrom between calls, so one message may span many chunks. Each token is held twice:
 * as the typed string, which is saved to config and shown in TokenPacketiserPanel, and as bytes
 * that PacketiserUtils.formatToken builds from that string with the current encoding.
 */
package com.talnoro.a3.packetiser.Token;

import com.talnoro.a3.packetiser.ByteBuffer;
import com.talnoro.a3.packetiser.EncodingDependent;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserUtils;
import com.talnoro.config.Config;

public class TokenPacketiser extends Packetiser implements EncodingDependent {
    public static final String TYPE = "Token";

    /**
     * Config keys; saveSettingsState and restoreSettingsState must use the same three keys or
     * saved settings are not read back.
     */
    private static final String START_TOKEN = "startToken";
    private static final String END_TOKEN = "endToken";
    private static final String END_TOKEN_DATA_LENGTH = "endTokenDataLength";

    /** saved settings */
    private byte[] m_startToken = new byte[0];
    /** saved settings */
    private byte[] m_endToken = new byte[0];
    /** saved settings */
    private int m_endTokenDataLength = 0;

    /** the start token has been found */
    private boolean m_foundStart = false;
    /** position in the buffer to search for the end token from */
    private int m_searchFrom = 0;

    /** used in config dialog */
    private String m_unformattedStartToken = "";
    /** used in config dialog */
    private String m_unformattedEndToken = "";

    /**
     * Encoding handed to formatToken; null until setEncoding is called, which then formats both
     * tokens again from their typed strings.
     */
    private String encoding;

    @Override
	public String getPacketiserType() {
        return TYPE;
    }

    @Override
	public void setEncoding(String encoding)
    {
        this.encoding = encoding;

        m_startToken = PacketiserUtils.formatToken(m_unformattedStartToken, encoding);
        m_endToken = PacketiserUtils.formatToken(m_unformattedEndToken, encoding);
    }

    public int getEndTokenDataLength() {
        return m_endTokenDataLength;
    }

    public void setEndTokenDataLength(int endTokenDataLength) {
        m_endTokenDataLength = endTokenDataLength;
    }

    public String getUnformattedStartToken() {
        return m_unformattedStartToken;
    }

    public void setUnformattedStartToken(String unformattedStartToken) {
        m_unformattedStartToken = unformattedStartToken;
        m_startToken = PacketiserUtils.formatToken(m_unformattedStartToken, encoding);
    }

    public String getUnformattedEndToken() {
        return m_unformattedEndToken;
    }

    public void setUnformattedEndToken(String unformattedEndToken) {
        m_unformattedEndToken = unformattedEndToken;
        m_endToken = PacketiserUtils.formatToken(m_unformattedEndToken, encoding);
    }

    @Override
	protected void restoreSettingsState(Config root) {
        // Only the typed token strings are stored, so the byte tokens are rebuilt here with
        // whatever encoding is current; a missing data length reads as 0.
        m_unformattedStartToken = root.getString(START_TOKEN);
        m_unformattedEndToken = root.getString(END_TOKEN);
        m_startToken = PacketiserUtils.formatToken(m_unformattedStartToken, encoding);
        m_endToken = PacketiserUtils.formatToken(m_unformattedEndToken, encoding);
        m_endTokenDataLength = root.getInt(END_TOKEN_DATA_LENGTH, 0);
    }

    @Override
    protected void saveSettingsState(Config root) {
        root.set(START_TOKEN, m_unformattedStartToken);
        root.set(END_TOKEN, m_unformattedEndToken);
        root.set(END_TOKEN_DATA_LENGTH, m_endTokenDataLength);
    }

    @Override
	public void processBytes(byte[] inBytes, boolean isLast) {
        if (inBytes != null) {
            m_rawData.append(inBytes);
        }

        if (m_rawData.length() == 0) {
            return;
        }

        // Too few bytes to hold both tokens, so nothing can complete yet; with a one-byte start
        // and a one-byte end token at least two bytes are needed.
        if (!isLast && m_rawData.length() < m_startToken.length + m_endToken.length) {
            return;
        }

        int tokenPos;

        if (!m_foundStart) {
            // If there is no start token the bytes are kept, even on the last chunk, and the next
            // call searches again from the beginning.
            tokenPos = m_rawData.indexOf(m_startToken);
            if (tokenPos == -1) {
                return;
            }

            m_rawData.delete(tokenPos);     // discard the bytes before the start token
            m_searchFrom = m_startToken.length; // search for the end token after the start token

            m_foundStart = true;
        }

        // now that we have the start token look for the end
        tokenPos = 0;

        // With no end token, the next start token ends the message. Example with start $ and
        // buffer $abc$de: the second $ is at 4, so $abc is delivered and $de is left.
        if (m_endToken.length == 0) {
            tokenPos = m_rawData.indexOfNonEmpty(m_startToken, m_searchFrom);
        } else {
            tokenPos = m_rawData.indexOfNonEmpty(m_endToken, m_searchFrom);
        }

        if (tokenPos < 0) {
            if (!isLast) {
                // Moves m_searchFrom past bytes already checked so the next call does not scan
                // them again.
                X_adjustSearchFrom();
                return; // need more bytes
            }

            // its the last lot of data and it hasn't finished so too bad
            fireOnCompleteMessage(m_rawData.get(m_rawData.length()), true);
            // On the final chunk an unfinished message is still delivered, flagged last, and the
            // state is reset.
            m_rawData.delete(m_rawData.length());
            m_foundStart = false;
            return;
        }

        // if we are here then everything looks good and we have a message to deliver
        tokenPos = tokenPos + m_endToken.length + m_endTokenDataLength;

        // HAVE WE GOT ALL THE END TOKEN DATA ?
        if (tokenPos > m_rawData.length()) {
            // m_foundStart and m_searchFrom stay as they are, so the next call finds the same end
            // token again and repeats this length check.
            return; // nope - will have to wait for it to come in
        }

        // Example with start <, end > and data length 2: xx<ab>12yy was trimmed to <ab>12yy, > is
        // at 3, so tokenPos is 3+1+2 = 6 and <ab>12 is delivered, leaving yy.
        byte[] message = m_rawData.get(tokenPos); //get up to and including end token - and data
        m_rawData.delete(tokenPos); //delete up to and including end token - and data

        // Flagged last only when this is the final chunk and nothing remains; leftover bytes go to
        // the recursive call below, which passes null so nothing is appended twice.
        fireOnCompleteMessage(message, isLast && m_rawData.length() == 0); //fire what we have found!
        m_foundStart = false;

        //now try and get another set of message atoms!
        processBytes(null, isLast);
    }

    @Override
	protected byte[] enabledPrepareMessage(byte[] preSendMessage, boolean lastPacket) {
        ByteBuffer buf = new ByteBuffer();

        // Only the two tokens are added; no end-token data bytes are written, whatever
        // m_endTokenDataLength is.
        buf.append(m_startToken);
        buf.append(preSendMessage);
        buf.append(m_endToken);

        return buf.get(buf.length());
    }

    /**
     * Sets m_searchFrom to the first position where an end token could still be only partly
     * received, using the start token length when there is no end token. Example: a 10-byte buffer
     * with an end token of 3 and a start token of 1 gives 10-3+1 = 8, since a match starting at 7
     * or earlier would already have been found. A buffer no longer than both tokens together
     * leaves it unchanged.
     */
    private void X_adjustSearchFrom() {
        // adjusts search point to length of end token - utility func
        int startTokenLen = m_startToken.length;
        int endTokenLen = m_endToken.length;

        if (endTokenLen == 0) {
            endTokenLen = startTokenLen;
        }

        if (m_rawData.length() > endTokenLen + startTokenLen) { //OK we have enough room
            m_searchFrom = m_rawData.length() - endTokenLen + 1;
        }
    }
}
