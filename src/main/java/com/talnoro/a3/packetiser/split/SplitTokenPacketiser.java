/*
 * Splits an incoming byte stream into messages at a configured separator, or at line endings (LF
 * or CRLF) in new-line mode, and appends the separator to outgoing messages. The token text is
 * converted to bytes with the configured encoding by PacketiserUtils.formatToken whenever the
 * token, the encoding or the mode changes. A bad charset name leaves the byte token null, which
 * surfaces as a PacketiserProcessingException when data is split or written. Settings round-trip
 * through a Config, and restoring recomputes the bytes. processBytes accumulates input in the
 * inherited m_rawData buffer and fires each complete message.
 */
package com.talnoro.a3.packetiser.split;

import com.talnoro.a3.packetiser.ByteBuffer;
import com.talnoro.a3.packetiser.EncodingDependent;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserUtils;
import com.talnoro.config.Config;
import com.talnoro.utils.EncodingTypes;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.logging.Logger;

/**
 * A packetiser that splits messages based upon a separator token
 */
public class SplitTokenPacketiser extends Packetiser implements EncodingDependent {

    public static final String TYPE = "Split";

    public static final String NEW_LINE_CONFIG_VALUE = "newLine";
	private static final String SPLIT_TOKEN_ENCODING_CONFIG_VALUE = "splitTokenEncoding";
	private static final String SPLIT_TOKEN_CONFIG_VALUE = "splitToken";
	@Deprecated
	private static final String INCLUDE_LAST_EMTPY_PACKET_CONFIG_VALUE = "includeLastEmptyPacket";
	private static final String PROCESS_LAST_EMPTY_CONFIG_VALUE = "processLastEmptyPacket";
	private static final String PREPARE_LAST_PACKET_WITH_TOKEN_CONFIG_VALUE = "writeLastPacketWithToken";
	private static final String FIRST_SPLIT_ONLY_CONFIG_VALUE = "firstSplitOnly";

	/**
	 * Byte form of unformattedSplitToken in the current encoding, or of the line feed in new-line
	 * mode. It is null after a charset failure and stays an empty array until a token is set.
	 */
	private byte[] splitToken = new byte[ 0 ];
	/**
	 * Byte forms of carriage return and line feed, set only when new-line mode is active at
	 * initialisation. processBytes uses them in that mode.
	 */
	private byte[] CR, LF;
	
	private boolean onlyFirstSplit = false;
	private boolean processTrailingEmptyPacket = false;
	private boolean prepareLastPacketWithToken = false;
	private String unformattedSplitToken = ""; //$NON-NLS-1$
	private String encoding=null;
	private boolean matchNewLine;
	
	/**
	 * Constructor that leaves the encoding as NULL.
	 * Use {@link #SplitTokenPacketiser(String)} if you want to set the split token encoding.
	 */
	@Deprecated
	public SplitTokenPacketiser() {}
	
	/**
	 * The token bytes are not computed here. Until setUnformattedSplitToken or setEncoding is
	 * called, splitToken is empty and processBytes never splits.
	 */
	public SplitTokenPacketiser(final String encoding) {
		super();
		this.encoding = encoding;
	}
	
	@Override
	public void setEncoding(final String encoding) {
		this.encoding = encoding;
		initialiseSplitToken();
	}
	
	@Override
	public String getPacketiserType() {
		return TYPE;
	}

	/**
	 * Check to see if empty packets are included when there is a token at the end of
	 * the data or not. So for some data "1,2,3," it means gather the data as {"1", "2", "3"}
	 * or {"1", "2", "3", ""}
	 */
	public boolean isProcessTrailingEmtpyPacket() {
		return processTrailingEmptyPacket;
	}

	public void setProcessTrailingEmptyPacket(final boolean processTrailingEmptyPacket) {
		this.processTrailingEmptyPacket = processTrailingEmptyPacket;
	}

	/**
	 * If enabled the packetiser will append the split token to the last packet when
	 * writing buffers.
	 */
	public boolean isPrepareLastPacketWithToken() {
		return this.prepareLastPacketWithToken;
	}
	
	public void setPrepareLastPacketWithToken(final boolean prepareLastPacketWithToken) {
		this.prepareLastPacketWithToken=prepareLastPacketWithToken;
	}
	
	public String getUnformattedSplitToken() {
		return unformattedSplitToken;
	}

	public void setUnformattedSplitToken(final String unformattedSplitToken) {
		this.unformattedSplitToken = unformattedSplitToken;
		this.initialiseSplitToken();
	}
	
	/**
	 * Whether only the first occurrence of the token should be processed, e.g. when
	 * splitting a string into a key and a value.
	 */
	public boolean isOnlyFirstSplit() {
		return onlyFirstSplit;
	}
	
	public void setOnlyFirstSplit(final boolean only) {
		onlyFirstSplit = only;
	}
	
	public boolean isMatchNewLine() {
		return matchNewLine;
	}
	
	/**
	 * Clears the token text so that saved config carries only the new-line flag. Apart from
	 * restoreSettingsState, no method here turns the mode back off.
	 */
	public void setMatchNewLine() {
		matchNewLine = true;
		unformattedSplitToken = "";
		this.initialiseSplitToken();
		
	}
	
	/**
	 * In new-line mode CR and LF are refreshed and splitToken takes the LF bytes. The charset
	 * exceptions are caught in both branches.
	 */
	private void initialiseSplitToken() {
		if (matchNewLine) {
			try {
				CR = PacketiserUtils.formatToken("\r", encoding);			
				LF = PacketiserUtils.formatToken("\n", encoding);
				splitToken = LF;
			} catch(final UnsupportedCharsetException | IllegalCharsetNameException e) {
				Logger.getLogger(getClass().getName()).info("Invalid encoding: "+encoding);
				splitToken=null;
			}
		} else {
			try {
				splitToken = PacketiserUtils.formatToken(unformattedSplitToken, encoding);
			} catch(final UnsupportedCharsetException | IllegalCharsetNameException e) {
				Logger.getLogger(getClass().getName()).info("Invalid encoding: "+encoding);
				// Null marks the failure. assertSplitTokenNonNull turns it into an exception the
				// next time a token is needed.
				splitToken=null;
			}
		}
	}
	
	@Override
	protected void restoreSettingsState(final Config config) {
		unformattedSplitToken = config.getString(SPLIT_TOKEN_CONFIG_VALUE, "");
		// Read with no default, so the encoding may be null.
		encoding = config.getString(SPLIT_TOKEN_ENCODING_CONFIG_VALUE);
		matchNewLine = config.getBoolean(NEW_LINE_CONFIG_VALUE, false);
		// Must follow the three reads above, because the conversion depends on the token, the
		// encoding and the mode.
		initialiseSplitToken();
		
		// the deprecated key takes precedence when present in the config
		if (config.getParameters_containsKey(INCLUDE_LAST_EMTPY_PACKET_CONFIG_VALUE)) {
			processTrailingEmptyPacket = config.getBoolean(INCLUDE_LAST_EMTPY_PACKET_CONFIG_VALUE, false);	
		} else {
			processTrailingEmptyPacket = config.getBoolean(PROCESS_LAST_EMPTY_CONFIG_VALUE, false);
		}
		
		onlyFirstSplit = config.getBoolean(FIRST_SPLIT_ONLY_CONFIG_VALUE, false);
		prepareLastPacketWithToken = config.getBoolean(PREPARE_LAST_PACKET_WITH_TOKEN_CONFIG_VALUE, false);
		
	}
	
	@Override
	protected void saveSettingsState(final Config config) {
		config.set(NEW_LINE_CONFIG_VALUE, matchNewLine);
		config.set(SPLIT_TOKEN_CONFIG_VALUE, unformattedSplitToken);
		config.set(SPLIT_TOKEN_ENCODING_CONFIG_VALUE, this.encoding);
		// Only the newer key is written, never the deprecated one.
		config.set(PROCESS_LAST_EMPTY_CONFIG_VALUE, processTrailingEmptyPacket);
		config.set(FIRST_SPLIT_ONLY_CONFIG_VALUE, onlyFirstSplit);
		config.set(PREPARE_LAST_PACKET_WITH_TOKEN_CONFIG_VALUE, prepareLastPacketWithToken);
	}

	@Override
	public void processBytes(final byte[] bytes, final boolean flush) throws PacketiserProcessingException {
		if ( bytes != null )
			m_rawData.append( bytes );
		if (matchNewLine) {
			assertSplitTokenNonNull();
			// Finds the first LF, then checks whether CR bytes sit immediately before it. For a
			// single-byte buffer "ab\r\ncd", LF is at 3 and possibleCRPos is 2, where CR is found,
			// so getPos is 2. The message is "ab", bytes through index 3 are deleted, and "cd"
			// remains.
			int pos;
			while ((pos = m_rawData.indexOf(LF, 0)) != -1) { //first look for LF
				int getPos = pos;
				// Guards against a negative search start when the LF is at the very beginning of
				// the buffer.
				if (pos >= CR.length) { 
					//there's still room for a CR
					int possibleCRPos = pos - CR.length;
					int c =  m_rawData.indexOf(CR, possibleCRPos); 
					if (c == possibleCRPos) {
						getPos = pos - CR.length;
					}
				}
				//we've now got the position of the \n (LF)  or the \r (CR). Start processing
				final byte[ ] messageBytes = m_rawData.get( getPos);
				m_rawData.delete(pos + LF.length);
				// The message is marked last only when flushing, the buffer is now empty and no
				// trailing empty packet will follow.
				fireOnCompleteMessage( messageBytes, flush && m_rawData.length() == 0 && !processTrailingEmptyPacket);
				// Each pass handles one line, then the loop looks for the next.
			}
		} else {
			assertSplitTokenNonNull();
			// process what we have got, but only if the token is actually non-empty
			if( splitToken.length > 0 )
			{
				int splitTokenLocation = -1;
				// Fires one message per token until none is left. For "1,2,3," with ",", it fires
				// "1", "2" and "3" and empties the buffer.
				while( ( splitTokenLocation = m_rawData.indexOfNonEmpty(splitToken, 0)) != -1 )
				{
					final byte[ ] messageBytes = m_rawData.get( splitTokenLocation );
					m_rawData.delete( splitTokenLocation + splitToken.length );
	
					fireOnCompleteMessage( messageBytes, flush && m_rawData.length() == 0 && !processTrailingEmptyPacket);
					
					// if we don't have to keep going, quit
					if (onlyFirstSplit) {
						// Each call splits at most once. For "k=v=w" it fires "k" and leaves "v=w"
						// buffered for later calls or a flush.
						break;
					}
				}
			}	
		}
		
		// a special case - don't fire an empty message if the buffer is empty
		if( m_rawData.length() == 0 && !processTrailingEmptyPacket )
			return;

		//
		// If we are flushing then fire the remaining data.
		//
		if (flush) {
			// Taking the full length drains the whole remaining buffer as the last message.
			fireOnCompleteMessage( m_rawData.get( m_rawData.length() ), true );
			m_rawData.delete( m_rawData.length() );
		}
	}

	@Override
	protected byte[] enabledPrepareMessage( final byte[ ] preSendBuffer, final boolean lastPacket ) throws PacketiserProcessingException
	{
		final ByteBuffer buf = new ByteBuffer( );

		buf.append( preSendBuffer );

		// The token follows every packet except the last, and follows the last one too only if
		// prepareLastPacketWithToken is set.
		if ( !lastPacket || prepareLastPacketWithToken ){
			assertSplitTokenNonNull();
			// Strips any byte-order mark the encoder may have put in front of the token, for
			// example with a UTF-16 charset.
			buf.append( EncodingTypes.removeBom(splitToken));
		}

		return buf.get( buf.length() );
	}

	/**
	 * Returns a pre-configured packetiser that divides new line separated messages.
	 */
	public static SplitTokenPacketiser createNewLineInstance() {
		// The no-argument constructor leaves the encoding null for formatToken.
		final SplitTokenPacketiser stp = new SplitTokenPacketiser();
		stp.setMatchNewLine();
		stp.setProcessTrailingEmptyPacket(false);

		return stp;
	}
			
	
	/**
	 * Shortcut for adding a packetiser that splits a string to a key and a value
	 * 
	 * @param valueSeparator String. The split value
	 * @return SplitTokenPacketiser. The packetiser.
	 */
	public static SplitTokenPacketiser splitOnFirstTokenPacketiser(final String valueSeparator) {
		final SplitTokenPacketiser tokenPacketiser = new SplitTokenPacketiser();
		tokenPacketiser.setUnformattedSplitToken(valueSeparator);
		tokenPacketiser.setOnlyFirstSplit(true);
		// Lets "key=" yield a value. Splitting fires "key", and a flush then fires "" as the last
		// message.
		tokenPacketiser.setProcessTrailingEmptyPacket(true);
		return tokenPacketiser;
	}

	/*throws PacketiserProcessingException if the splitToken is null
	 */
	private void assertSplitTokenNonNull() throws PacketiserProcessingException{
		if (splitToken == null) {
			// The encoding name is wrapped so callers can see which charset failed.
			throw new PacketiserProcessingException(new UnsupportedEncodingException(encoding));
		}		
	}
	

}
