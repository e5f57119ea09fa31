/*
 * Cuts an incoming byte stream into messages framed by a start and an end token, counting nested
 * pairs when the two tokens differ, and wraps outgoing messages in the same tokens. processBytes
 * appends chunks to the inherited m_rawData buffer and delivers every complete frame that begins
 * at its first byte, dropping or keeping the tokens as m_includeTokens says.
 * X_findMatchingEndToken does the pairing for both processBytes and getNextPacketLength, which
 * reports the size of the first framed packet. Typed token strings are saved to config and turned
 * into bytes with the current encoding.
 */
package com.talnoro.a3.packetiser.delim;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.ByteBuffer;
import com.talnoro.a3.packetiser.EncodingDependent;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserUtils;
import com.talnoro.config.Config;

import java.util.Arrays;

public class DelimPacketiser extends Packetiser implements EncodingDependent{
    public static final String TYPE = "Delimited";

    private static final String START_TOKEN_CONFIG_VALUE = "startToken";
    private static final String END_TOKEN_CONFIG_VALUE = "endToken";
    private static final String INCLUDE_TOKENS_CONFIG_VALUE = "includeTokens";

    /** saved settings */
    private byte[] m_startToken = new byte[0];
    /** saved settings */
    private byte[] m_endToken = new byte[0];
    /** saved settings */
    private boolean m_includeTokens = false;

    /** used in config dialog */
    private String m_unformattedStartToken = "";
    /** used in config dialog */
    private String m_unformattedEndToken = "";

    /**
     * True when the formatted tokens are byte-equal; then the first end token closes a message and
     * nesting is not counted. Recomputed by setEncoding, by each token setter and on restore.
     */
    private boolean m_tokensMatch = true;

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
        m_tokensMatch = Arrays.equals(m_startToken, m_endToken);
    }

    public String getUnformattedEndToken() {
        return m_unformattedEndToken;
    }

    public void setUnformattedStartToken(String unformattedStartToken) {
        m_unformattedStartToken = unformattedStartToken;
        m_startToken = PacketiserUtils.formatToken(m_unformattedStartToken, encoding);
        m_tokensMatch = Arrays.equals(m_startToken, m_endToken);
    }

    public String getUnformattedStartToken() {
        return m_unformattedStartToken;
    }

    public void setUnformattedEndToken(String unformattedEndToken) {
        m_unformattedEndToken = unformattedEndToken;
        m_endToken = PacketiserUtils.formatToken(m_unformattedEndToken, encoding);
        m_tokensMatch = Arrays.equals(m_startToken, m_endToken);
    }

    public boolean isIncludeTokens() {
        return m_includeTokens;
    }

    public void setIncludeTokens(boolean includeTokens) {
        m_includeTokens = includeTokens;
    }

    @Override
    protected void saveSettingsState(Config root) {
        root.set(START_TOKEN_CONFIG_VALUE, m_unformattedStartToken);
        root.set(END_TOKEN_CONFIG_VALUE, m_unformattedEndToken);
        root.set(INCLUDE_TOKENS_CONFIG_VALUE, m_includeTokens);
    }

    @Override
	protected void restoreSettingsState(Config root) {
        // Missing keys fall back to empty tokens and to stripping the tokens from delivered
        // messages.
        m_unformattedStartToken = root.getString(START_TOKEN_CONFIG_VALUE, ""); //$NON-NLS-1$
        m_unformattedEndToken = root.getString(END_TOKEN_CONFIG_VALUE, ""); //$NON-NLS-1$
        m_includeTokens = root.getBoolean(INCLUDE_TOKENS_CONFIG_VALUE, false);
        m_startToken = PacketiserUtils.formatToken(m_unformattedStartToken, encoding);
        m_endToken = PacketiserUtils.formatToken(m_unformattedEndToken, encoding);
        m_tokensMatch = Arrays.equals(m_startToken, m_endToken);
    }

    @Override
	public void processBytes(byte[] inBytes, boolean isLast) {
        if (inBytes != null) {
            m_rawData.append(inBytes);
        }

        if (m_rawData.length() == 0) {
            return;       // no bytes left in the buffer
        }

        if (!isLast && m_rawData.length() < m_startToken.length + m_endToken.length) {
            return;       // no point in looking for end token
        }

        boolean matchingPairFound = true;
        int tokenPos;

        // Each pass delivers one frame from the front of the buffer; the loop ends when the buffer
        // no longer starts with a start token or the frame is not yet closed, and the unmatched
        // bytes wait for the next chunk.
        while (matchingPairFound) {
            tokenPos = m_rawData.indexOfNonEmpty(m_startToken, 0);
            // A start token found later in the buffer also stops the loop: leading bytes are never
            // skipped, so they stay until the final chunk flushes them.
            if (tokenPos != 0) { // not found so return because none of this will have a matching end token
                matchingPairFound = false;
                continue;
            }

            if (matchingPairFound) { // found start token right at position 0
                tokenPos = X_findMatchingEndToken(m_rawData, tokenPos + m_startToken.length);
                if (tokenPos == -1) { // no matching end token found
                    matchingPairFound = false;
                    continue;
                }
                // if here then we have found end token at tokenPos
                // now deal with non-include tokens
                if (!m_includeTokens) {
                    m_rawData.delete(m_startToken.length); // up to just after start token
                    tokenPos -= m_startToken.length; //reposition token
                }

                int delEnd;
                int messEnd;

                delEnd = tokenPos + m_endToken.length; // delete through the end token
                messEnd = tokenPos; // deliver the data before the end token

                if (m_includeTokens) {
                    messEnd = delEnd; // also deliver the end token
                }

                // Example with tokens [ and ], tokens excluded: buffer [ab] has its end at 3;
                // dropping the start leaves ab] with the end at 2, so ab is delivered and three
                // bytes are removed. With tokens included, [ab] is delivered whole.
                byte[] msg = m_rawData.get(messEnd); //get the bit we have decided to deliver
                m_rawData.delete(delEnd); //remove message and possibly end token
                fireOnCompleteMessage(msg, isLast && m_rawData.length() == 0); //fire the message
            }
        }

        // could not find start token or no matching end token if here...!

        if (isLast && m_rawData.length() > 0) {
            // last bit of data is garbage so burp it out
            fireOnCompleteMessage(m_rawData.get(m_rawData.length()), true);
            m_rawData.delete(m_rawData.length());
        }
    }

    @Override
	protected byte[] enabledPrepareMessage(byte[] preSendMessage, boolean lastPacket) {
        ByteBuffer buf = new ByteBuffer();

        // Tokens are always added when sending, whatever m_includeTokens is.
        buf.append(m_startToken);
        buf.append(preSendMessage);
        buf.append(m_endToken);

        return buf.get(buf.length());
    }

    /**
     * Returns the index of the end token that closes the frame opened just before offset, or -1 if
     * the buffer runs out first. Each start token met before the next end token raises the depth
     * and each end token lowers it. Example with ( and ) and buffer (a(b)c) from offset 1: the
     * start at 2 gives depth 2, the end at 4 gives depth 1, the end at 6 gives depth 0, so 6 is
     * returned.
     */
    private int X_findMatchingEndToken(ByteBuffer buffer, int offset) {
        int tokenPos = 0;
        int matchingEndToken;
        int tokenLevel;

        matchingEndToken = -1; // token not found yet
        tokenLevel = 1; // +1 for start token

        while (tokenLevel != 0) {
            tokenPos = buffer.indexOfNonEmpty(m_endToken, offset);

            if (tokenPos == -1) {
                return matchingEndToken;
            }

            if (m_tokensMatch) {
                //take the first end found :-)
                matchingEndToken = tokenPos;
                break;
            }

            int nextStart = buffer.indexOfNonEmpty(m_startToken, offset);

            if (nextStart != -1 && nextStart < tokenPos) {
                tokenLevel++;
                offset = nextStart + m_startToken.length;
            } else if (nextStart == -1 || tokenPos < nextStart) {
                tokenLevel--;
                offset = tokenPos + m_endToken.length;
            }

            if (tokenLevel == 0) {
                matchingEndToken = tokenPos;
            }
        }

        return matchingEndToken; // correct one has been found
    }
    /**
     * Returns the byte count of the first frame in body, both tokens included whatever
     * m_includeTokens is, or throws IllegalArgumentException if body does not begin with the start
     * token or the frame is not closed. Example: (a(b)c)xyz gives 6 + 1 = 7.
     */
    @Override
    public int getNextPacketLength(byte[] body) throws IllegalArgumentException
    {
    	ByteBuffer byteBuffer=new ByteBuffer();
    	byteBuffer.append(body);

        int tokenPos = byteBuffer.indexOfNonEmpty(m_startToken, 0);

        if (tokenPos==0){ // found start token right at position 0
        	tokenPos = X_findMatchingEndToken(byteBuffer, tokenPos + m_startToken.length); 
        	if ( tokenPos == -1 ){ // no matching end token found
             throw new IllegalArgumentException(GHMessages.DelimPacketiser_noMatchDelim); 
            } else {
                // include the end token in the packet length
            	tokenPos+=m_endToken.length;
            }

        }
        else{
        	throw new IllegalArgumentException(GHMessages.DelimPacketiser_noMatchDelim);
        }


         return tokenPos;
    }
}
