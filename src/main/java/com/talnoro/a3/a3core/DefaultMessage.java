/*
 * Message held as an ArrayList of MessageFields in insertion order. Several fields may share a
 * name, but none may be null. Lookups by name return the first match or the nth, while path
 * lookups descend through fields whose values are themselves Messages. saveState writes each field
 * into its own child config, and clone deep-copies the fields. The static helpers add or update
 * fields on any Message.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Default implementation of the {@link Message} inteface. {@link DefaultMessage}s used in a transport should be reasonably thread
 * compatible. That is, modification and iteration should be synchronzed external to the message. This allows transports to modify
 * the contents of messages around sections of the code in which it cannot be guaranteed that thread safety can be guaranteed.
 */
public class DefaultMessage extends AbstractList<MessageField> implements Message, Cloneable {

    static final String MESSAGE_STRING = "message";

    /**
     * Sets the value of the first field with this name. If there is none and force is true,
     * appends a new field. Returns the field, or null when it was absent and not forced.
     */
    public static MessageField updateField(String name, Object value, Message message, boolean force) {
        MessageField messageField = message.getChild(name);
        if (messageField != null) {
            messageField.setValue(value);
        } else if (force) {
            message.add(messageField = new MessageField(name, value));
        }
        return messageField;
    }

    /**
     * A null value adds nothing, so the message holds no null-valued field under that name.
     */
    public static void addNonNull(Message message, String name, String value) {
        if( value != null ) {
            message.add(name, value);
        }
    }

    /**
     * Backing store for every list operation; the AbstractList methods below all delegate to it.
     */
    private List<MessageField> m_list = new ArrayList<MessageField>();

    /**
     * Default constructor
     */
    public DefaultMessage() {
        // do nothing
    }

    /**
     * Construct a new instance with the given fields.
     *
     * @param children
     *        The fields to include in this message
     */
    public DefaultMessage(final MessageField... children) {
        // AbstractList's addAll calls add(MessageField) per element, so a null child throws
        // NullPointerException.
        addAll(Arrays.asList(children));
    }

    /**
     * Adds a {@link MessageField} with the given name and stringValue
     *
     * @param name
     *        The name
     * @param stringValue
     *        The value
     */
    @Override
    public MessageField add(final String name, final String stringValue) {
        // The value is typed as STRING, and the new field is returned so the caller can adjust it.
        final MessageField field = new MessageField(name, stringValue, NativeTypes.STRING.getType());
        add(field);
        return field;
    }

    @Override
    public boolean add(MessageField e) throws IndexOutOfBoundsException, NullPointerException {
        // Nulls are rejected so that name lookups can call getName on every field without checks.
        if( e == null ) {
            throw new NullPointerException();
        }

        return m_list.add(e);
    }

    @Override
    public void add(int index, MessageField element) throws IndexOutOfBoundsException, NullPointerException {
        if( element == null ) {
            throw new NullPointerException();
        }

        m_list.add(index, element);
    }

    @Override
    public MessageField remove(int index) throws IndexOutOfBoundsException {
        return m_list.remove(index);
    }

    @Override
    public MessageField remove(String childName) {
        // Removes only the first field with a matching name; later duplicates stay.
        for(Iterator<MessageField> i = m_list.iterator(); i.hasNext(); ) {
            MessageField ff = i.next();
            if( Objects.equals(ff.getName(), childName)) {
                i.remove();
                return ff;
            }
        }

        return null;
    }

    @Override
    public MessageField get(int index) throws IndexOutOfBoundsException {
        return m_list.get(index);
    }

    @Override
    @Deprecated
    public MessageField get(String name) {
        // Treats "/" as a path separator, for example "a/b" becomes getChild("a", "b").
        return getChild(name.split("/"));
    }

    @Override
    public void clear() {
        m_list.clear();
    }

    @Override
	public Iterator<MessageField> iterator() {
        return m_list.iterator();
    }

    @Override
	public boolean isEmpty() {
        return m_list.isEmpty();
    }

	@Override
	public int size() {
		return m_list.size();
	}

    @Override
    public Set<String> getFieldNames() {
        // Duplicate names collapse to one entry, and the HashSet keeps no field order.
        return new HashSet<>(new AbstractList<String>() {
            @Override
            public String get(int location) {
                return DefaultMessage.this.get(location).getName();
            }

            @Override
            public int size() {
                return DefaultMessage.this.size();
            }
        });
    }

    @Override
    public int getInstanceCount(String name) {
        int result = 0;
        for(MessageField field : m_list) {
            if( Objects.equals(field.getName(), name) ) {
                result++;
            }
        }

        return result;
    }

    @Override
    public final void saveState(Config config, boolean verbose) {
        config.setName(MESSAGE_STRING);

        int i = 0;
        for(MessageField field : this) {
            Config subConfig = config.createNew();
            config.addChild(subConfig);
            field.saveState(getNameForSavedState(field, i), subConfig, verbose);

            i++;
        }
    }

    /**
     * Returns the name for the given field when constructing the saved state configuration.
     *
     * @param field The field to get the name for
     * @param instance The index of the field in the array
     * @return The name of the field
     */
    protected String getNameForSavedState(MessageField field, int instance) {
        return field.getName();
    }

    @Override
	public String toString() {
        // Produces, for example, "{ a, b }"; an empty message gives "{  }".
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        boolean comma = false;
        for(MessageField child : m_list) {
            if (comma) {
                sb.append(", ");
            } else {
                comma = true;
            }
            sb.append(child.toString());
        }
        sb.append(" }");
        return sb.toString();
    }

	/**
	 * The occurrence is zero-based: for fields a, b, a, the call ("a", 1) returns the second a,
	 * and ("a", 2) returns null.
	 */
	@Override
	public MessageField getChild(String name, int occurance) {
		int foundC = 0;
		for(MessageField child : m_list) {
			if (Objects.equals(name, child.getName())) {
				if (foundC == occurance) {
					return child;
				}
				foundC++;
			}
		}
		return null;
	}

	@Override
	public MessageField getChild(String name) {
		return getChild(name, 0);
	}

    @Override
    public MessageField getChild(String...names) {
    	// A null or empty path returns null instead of this message.
    	if (names == null || names.length == 0) {
    		return null;
    	}
    	
        Object value = this;
        MessageField child = null;
        for(String name : names) {
        	// If a step's value is not a Message, the path cannot go further and null is returned.
        	if (!(value instanceof Message)) {
        		return null;
        	}
        	child = ((Message)value).getChild(name);
        	if (child == null ) {
        		return null;
        	}
        	value = child.getValue();
        }
        return child;
    }

    @Override
	public Message addChildMessage(String name, String meta) {
        Message value = new DefaultMessage();
        MessageField field = new MessageField(name, value, meta);
        add(field);
        return value;
    }

	@Override
    public Message getChildMessage(String name) {
        // The cast throws ClassCastException if the field holds a non-Message value; a missing
        // field gives null.
        return (Message) getChildValue(name);
    }

    @Override
    public String getChildString(String name) {
        // The cast throws ClassCastException for a non-String value; a missing field gives null.
        return (String) getChildValue(name);
    }

    @Override
    public String getChildString(String...names) {
    	// Unlike the single-name form, this never casts. A non-Message step or a non-String final
    	// value gives null; for example, ("a", "b") on { a: { b: "x" } } gives "x".
    	Object value = this;
    	for(String name : names) {
    		if (!(value instanceof Message)) {
    			return null;
    		}
    		value = ((Message)value).getChildValue(name);
    	}
    	return value instanceof String ? (String) value : null;
    }

    @Override
	public Object getChildValue(String name) {
        MessageField field = getChild(name);
        return field != null ? field.getValue() : null;
	}

    @Override
	public DefaultMessage clone() {
        try {
            // super.clone copies the m_list reference, so the copy gets its own list of cloned
            // fields and changes to one message do not reach the other.
            DefaultMessage other = (DefaultMessage) super.clone();
            other.m_list = new ArrayList<MessageField>();
            for(MessageField field : m_list) {
                other.m_list.add(field.clone());
            }
            return other;
        } catch(CloneNotSupportedException ex) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError();
        }
    }

    /**
     * Gets the child of this message with the given name. If there is not an
     * existing child with the given name then a new blank DefaultMessage will
     * be added as a child with the given name.
     *
     * @param root The root message to look through
     * @param name The name of the child
     * @return The child message
     */
    public static Message ensureMessage(Message root, String name) {
        // getChildMessage casts, so an existing child with this name that is not a Message throws
        // ClassCastException. If the child is absent, an empty DefaultMessage is appended under
        // that name and returned.
        Message coherence = root.getChildMessage(name);
        if (coherence == null) {
            coherence = new DefaultMessage();
            MessageField field = new MessageField(name, coherence);
            root.add(field);
        }

        return coherence;
    }

    /**
     * Wrapper around a set value process which asserts that we don't actually
     * add a null field in.
     *
     * <p>
     *  If null is passed in, then nothing happens.
     * </p>
     * @param value
     * @param messageField
     * @param fieldName
     * @param type
     * @return True if we actually added a field.
     */
    public static boolean setValue(final Object value, final Message messageField, final String fieldName, final NativeTypes type) {
    	// A null value adds nothing and returns false. Otherwise a new field with the given native
    	// type is always appended, even if one with the same name exists.
    	if (value != null) {
    		MessageField mf = new MessageField();
    		mf.setValue(value, type.getType());
    		mf.setName(fieldName);
    		messageField.add(mf);
    		return true;
    	} else {
    		return false;
    	}
    }
}
