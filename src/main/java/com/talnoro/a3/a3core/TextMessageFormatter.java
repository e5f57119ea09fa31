package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

public class TextMessageFormatter extends AbstractMessageFormatter {

	public static final String GH_TEXT = "GH Text";
	public static final TextMessageFormatter INSTANCE = new TextMessageFormatter();

	public static String TEXT = "text"; //$NON-NLS-1$

	@Override
	public String getID() {
		return GH_TEXT;
	}

	@Override
	public String getDescription() {
		return GHMessages.TextMessageFormatter_text;
	}

	@Override
	public String getCompiledType() {
		return String.class.getName();
	}

	@Override
	public Object compile(final A3Message message) throws GHException {
		return getTextFromMessageBody(message.getBody());
	}

	@Override
	public A3Message decompile(final Object obj) throws GHException {
		try {
			final Message body = createMessageFromText((String) obj);
			final A3Message msg = new A3Message(new DefaultMessage(), body);

			msg.setName(TextSchemaSource.SCHEMA_TYPE.text());
			return msg;

		} catch (final ClassCastException e) {
			// A non-String object is reported as a GHException naming its class; a null obj passes
			// the cast and yields a text field whose value is null.
			throw new GHException("Formatter does not support decompilation of objects of type: " + obj.getClass().getName());
		}
	}

	public static String getTextFromMessageBody(final Message message) throws GHException {
		final MessageField textField = message.getChild(TEXT);

		if (textField != null && textField.getType() == NativeTypes.STRING.getType()) {
			return (String) textField.getValue();
		}

		return ""; //$NON-NLS-1$
	}

	public static Message createMessageFromText(final String text) {
		final DefaultMessage body = new DefaultMessage();
		body.add(new MessageField(TEXT, text, NativeTypes.STRING.getType()));
		return body;
	}
}
