package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

/**
 * Raw byte array formatter. This formatter passes through the byte array unmodified.
 */
public class RawByteArrayMessageFormatter extends AbstractMessageFormatter {


	/**
	 * Unique identifier for the raw byte array formatter.
	 */
	public static final String FORMATTER_ID = "com.talnoro.a3.RawByteArrayMessageFormatter";


	/**
	 * Pull the name/value data field value into a byte array from the specified message body.
	 * @param body the message body
	 * @return the contents of the data field
	 * @throws GHException the field type was not byte array
	 */
	public static byte[] getBytesFromMessageBody(Message body) throws GHException {
		// A single-field body is read by the name "data"; with more fields, names are ignored and
		// fields are read by position.
		if (body.size() == 1) {
			return X_getDataContent(body.get("data"));
		}
		else {
			// Starts empty, so a zero-field body returns a zero-length array; each field's bytes
			// are appended, so fields {1,2} then {3} give {1,2,3}.
			byte[] result = new byte[0];
			for (int i = 0; i<body.size(); i++) {
				byte[] fldValue = X_getDataContent(body.get(i));
				byte[] old = result;
				result = new byte[fldValue.length + result.length];
				System.arraycopy(old,0,result,0,old.length);
				System.arraycopy(fldValue,0,result,old.length,fldValue.length);
			}
			return result;
		}
	}

	/**
	 * Returns the byte array value of the given field, or an empty array if it has no value.
	 * @param fld the field
	 * @return the field's bytes
	 * @throws GHException the field is missing or not of type byte array
	 */
	private static byte[] X_getDataContent(MessageField fld) throws GHException {
		if (fld == null) {
			throw new GHException("Missing field 'data' from message");
		}

		// Type is compared by identity with the byte-array native type; any field of another type
		// makes the whole call fail.
		if (fld.getType() != NativeTypes.BYTE_ARRAY.getType()) {
			throw new GHException("Field 'data' must be of type ByteArray");
		}

		// A null value counts as empty and adds nothing to a concatenation.
		if (fld.getValue() == null) {
			return new byte[0];
		}

		return (byte[]) fld.getValue();
	}

	/**
	 * Create a non-schema conformant message from the specified byte array
	 * @param obj the byte array
	 * @return the corresponding raw message
	 */
	public static Message createMessageFromBytes(byte[] obj) {
		// The result has exactly one field named "data", so getBytesFromMessageBody reads it back
		// by name.
		DefaultMessage a3body = new DefaultMessage();
		MessageField fld = new MessageField();
		fld.setName("data");
		fld.setValue(obj, NativeTypes.BYTE_ARRAY.getType());
		a3body.add(fld);
		return a3body;
	}



	/** The user visible description of this formatter. */
	private final static String DESCRIPTION = GHMessages.RawByteArrayMessageFormatter_byteArray;

	/** The singleton instance of this formatter. */
	public final static RawByteArrayMessageFormatter INSTANCE = new RawByteArrayMessageFormatter();

	/**
	 * Cache the string for the message format we support.
	 */
	private final String m_messageFormat = "byte[]";


	/*
	 * (non-Javadoc)
	 * @see com.talnoro.a3.a3core.MessageFormatter#getCompiledType()
	 */
	@Override
	public String getCompiledType() {
		return m_messageFormat;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.a3.a3core.MessageFormatter#getDescription()
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.a3.a3core.PseudoIdentifiable#getID()
	 */
	@Override
	public String getID() {
		return FORMATTER_ID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.a3.a3core.MessageFormatter#compile(com.talnoro.a3.a3core.A3Message)
	 */
	@Override
	public Object compile(A3Message a3msg) throws GHException {
		return getBytesFromMessageBody(a3msg.getBody());
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.a3.a3core.MessageFormatter#decompile(java.lang.Object)
	 */
	@Override
	public A3Message decompile(Object obj) {
		A3Message a3msg = new A3Message();
		// Any object other than byte[] fails the cast with ClassCastException, which is not turned
		// into a GHException.
		a3msg.setBody(createMessageFromBytes((byte[])obj));

		return a3msg;
	}
}
