/*
 * Builds message trees from SAX events for nested message and messageField elements, then hands
 * each finished root message to visitMessage. A deque acts as a stack of open messages. Each
 * message start tag pushes a new DefaultMessage, first adding it as a field of the enclosing
 * message when there is one. Each messageField start tag adds a converted field to the top message
 * and then pushes the NONE placeholder, so every end tag pops exactly one entry. The part
 * attribute of a root message is held in a field until its end tag empties the stack. That value
 * is cleared before the callback, so each root message sees only its own part.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.type.Types;
import com.talnoro.utils.FlexibleDateFormatter;
import com.talnoro.utils.GHDate;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This SAX handler parses XML files for A3 messages with the tags:
 * <dl>
 * <dt>&lt;message&gt;</dt>
 * <dd>so long as it is a root level message, the whole message will be parsed, using the nested elements</dd>
 * <dt>&lt;messageField&gt;</dt>
 * <dd>a field on the message, added to the enclosing message.</dd>
 * </dl>
 */
public abstract class MessageContentHandler extends DefaultHandler {
	/**
	 * Placeholder pushed for every messageField, so that the matching end tag has an entry to pop.
	 */
	private static Message NONE = new DefaultMessage();

	/**
	 * Returns otherwise when s is null or not a decimal int; for example, "abc" gives otherwise
	 * and "12" gives 12.
	 */
	private static int toInt(final String s, final int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (final NullPointerException npe) {
			return otherwise;
		} catch (final NumberFormatException nfe) {
			return otherwise;
		}
	}
	/**
	 * Same fallback rule as toInt, for long values.
	 */
	public static long toLong(final String s, final long otherwise) {
		try {
			return Long.parseLong(s);
		} catch (final NullPointerException npe) {
			return otherwise;
		} catch (final NumberFormatException nfe) {
			return otherwise;
		}
	}
	/**
	 * Builds a field from the attributes name, type, value and metaType. A missing or non-numeric
	 * type falls back to the native string type. Date types take the value as epoch milliseconds
	 * or as date text; every other type is converted through MessageField.setValue.
	 */
	private MessageField toField(final Attributes field) {
		final int type = toInt(field.getValue("type"), NativeTypes.STRING.getType());

		final MessageField newField = new MessageField(
				intern(field.getValue("name")),
				null,
				NativeTypes.STRING.getType());

		final Type t = TypeManager.INSTANCE.getNativeType(type);
		if (Types.isDate(type)) {
			final String dateValue = field.getValue("value");
			// -1 marks that the value is not a long, so it is parsed as date text instead; a
			// literal "-1" also takes that path.
			final long lgDateValue = toLong(dateValue, -1);
			if (lgDateValue == -1) {
				try {
					newField.setValue (FlexibleDateFormatter.parseStandardToDate(dateValue, true), type);
				} catch (final ParseException e) {
					// toGHDate(-1L, type) returns null, so unparseable date text leaves a null
					// value that still carries the date type.
					newField.setValue(toGHDate(-1L, type), type);
				}
			}
			else {
				// For example, "0" with the DATETIME type becomes GHDate.createDateTime(0L); this
				// reads back the millisecond form that MessageField.saveState writes for Date
				// values.
				newField.setValue (toGHDate(lgDateValue, type), type);
			}
		}
		else {
			MessageField.setValue(newField, intern(field.getValue("value")), t);
		}

		final String metaType = field.getValue("metaType");
		// The metaType is kept only when it differs from the native type name; otherwise the type
		// name itself is stored. This fills in the value that a compact saveState leaves out.
		if (metaType != null && !metaType.equals(t.getName())) {
			newField.setMetaType(intern(metaType));
		}
		else {
			newField.setMetaType(t.getName());
		}
		return newField;
	}
	/**
	 * Returns null for the -1 marker, and also for any type other than DATETIME, DATE or TIME.
	 */
	private static Date toGHDate(final long lgDate, final int type) {
		if (lgDate != -1) {
            if (type == NativeTypes.DATETIME.getType()) {
                return GHDate.createDateTime(lgDate);
            } else if (type == NativeTypes.DATE.getType()) {
                return GHDate.createDate(lgDate);
            } else if (type == NativeTypes.TIME.getType()) {
                return GHDate.createTime(lgDate);
            }
        }
		return null;
	}
	/**
	 * Wraps a nested message in a MESSAGE-typed field, taking its name and metaType from the
	 * attributes.
	 */
	private MessageField toMessage(final Attributes msg, final Message message) {
		return new MessageField(
				intern(msg.getValue("name")),
				message,
				NativeTypes.MESSAGE.getType(),
				intern(msg.getValue("metaType")));
	}

	/**
	 * Applied to field names, metaTypes and non-date string values before they are stored;
	 * subclasses decide what it returns.
	 */
	protected abstract String intern(String value);

	/**
	 * Called once for each completed root element, with the part attribute of that root, which may
	 * be null; the default does nothing.
	 */
	protected void visitMessage(Message message, String part) {}

	/**
	 * Stack of open elements; the last entry is the message that the next field or nested message
	 * is added to.
	 */
	private final Deque<Message> messages = new ArrayDeque<>();
	private String part;

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(final String uri, final String localName, final String qName, Attributes attributes)
	throws SAXException {
		// Each hash case is confirmed with equals, because different tag names can share a hash
		// code; all other element names are ignored.
		switch(qName.hashCode()) {
		case 954925063:	//message
			if (qName.equals("message")) {
				// Attributes go through SimpleXMLConfig.decode before any value is read.
				attributes = SimpleXMLConfig.decode(attributes);

				final Message message = new DefaultMessage();
				// Only a root message records part. A nested message is added to its parent before
				// it is pushed, so the fields added later fill the object the parent already
				// holds.
				if (messages.isEmpty()) {
					part = attributes.getValue("part");
				} else {
					messages.getLast().add(toMessage(attributes, message));
				}
				messages.addLast(message);
			}
			break;

		case -1309500109:	//messageField
			if (qName.equals("messageField")) {
				attributes = SimpleXMLConfig.decode(attributes);

				// getLast on an empty deque throws NoSuchElementException, so a messageField must
				// sit inside a message element.
				messages.getLast().add(toField(attributes));

				messages.addLast(NONE);
			}
			break;
		}


	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName)
	throws SAXException {

		switch(qName.hashCode()) {
		case 954925063:	//message
			if (qName.equals("message")) {
				// The stack becomes empty only when the root element closes. At that point the
				// tree is complete and is passed to visitMessage.
				final Message last = messages.removeLast();
				if (messages.isEmpty()) {
					final String p = part;
					part = null;
					visitMessage(last, p);
				}
			}
			break;

		case -1309500109:	//messageField
			if (qName.equals("messageField")) {
				// Pops the NONE placeholder that the matching start tag pushed.
				final Message last = messages.removeLast();
				if (messages.isEmpty()) {
					final String p = part;
					part = null;
					visitMessage(last, p);
				}
			}
			break;
		}


	}
}
