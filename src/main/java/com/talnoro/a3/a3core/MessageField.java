/*
 * Holds one named value with an int type id and an optional metaType, plus static helpers that
 * test and set values. setValue(Object) infers the type id from the Java class. setValue(Object,
 * int) stores the pair and turns a Java array with the MESSAGE type into a DefaultArrayMessage.
 * The static setValue converts through a Type and sets the metaType from that Type. saveState
 * writes the field to a Config using the same attribute names that MessageContentHandler reads
 * back. clone copies nested Message values; the copy constructor shares them.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GeneralUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * A pairing of a name of a piece of data and the data itself.
 */
public class MessageField implements Cloneable {
	/**
	 * Config attribute and element names written by saveState; they match the names
	 * MessageContentHandler parses.
	 */
	static final String VALUE_STRING = "value";
	static final String NAME_STRING = "name";
	static final String TYPE_STRING = "type";
	static final String META_TYPE_STRING = "metaType";

	static final String MESSAGE_FIELD_STRING = "messageField";

	private String name;
	private Object value;
	private int type;
	private String metaType;

	/**
	 * This validates the string result as being a blank value. This will be <code>null</code>
	 * or if it is a string it is blank (or whitespace).
	 * @param field - the field.
	 * @return <code>true</code> if is blank.
	 * <code>false</code> if it is OK.
	 */
	public static boolean isValueBlank(MessageField field) {
		// Uses the toString form of any value type, so a whitespace-only string such as "  "
		// counts as blank.
		return (isValueNull(field)) ? true : field.getValue().toString().trim().length() == 0;
	}
	/**
	 * True for a null field, a null value, or a byte array that is all zeros, including an empty
	 * array. Any other non-null value gives false.
	 */
	public static boolean isValueBlankArray(MessageField field) {
		if (isValueNull(field)) {
			return true;
		} else {

			if (field.getValue() instanceof byte[]) {
				byte[] array = (byte[]) field.getValue();
				for (byte element : array) {
					if (element != 0) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}


		}
	}
	/**
	 * This validates the string result as being an empty value. This will be <code>null</code>
	 * or a value whose string form is empty.
	 * @param field - the field.
	 * @return <code>true</code> if is empty.
	 * <code>false</code> if it is OK.
	 */
	public static boolean isValueEmpty(MessageField field) {
		// Unlike isValueBlank, "  " is not empty here; only a zero-length string form counts.
		return (isValueNull(field)) ? true : field.getValue().toString().length() == 0;
	}

	/**
	 * Not the negation of isValueBlankArray, because any non-null value that is not a byte array
	 * gives false in both. For example, an Integer 5 returns false from each.
	 */
	public static boolean isValueNotBlankArray(MessageField field) {
		if (isValueNull(field)) {
			return false;
		} else {

			if (field.getValue() instanceof byte[]) {
				byte[] array = (byte[]) field.getValue();
				for (byte element : array) {
					if (element != 0) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}


		}
	}
	/**
	 * This validates the result as being a non <code>null</code> value.
	 * @param field - the field.
	 * @return <code>true</code> if is not null.
	 * <code>false</code> if it is null.
	 */
	public static boolean isValueNotNull(MessageField field) {
		return !isValueNull(field);
	}

	/**
	 * This validates the string result as being a null value.
	 * @param field - the field.
	 * @return <code>true</code> if is null.
	 * <code>false</code> if it is OK.
	 */
	public static boolean isValueNull(MessageField field) {
		// A null field is treated the same as a field holding a null value.
		return (field == null || field.getValue() == null);
	}
	/**
	 * Trys to set the value in the target field. If not possible, the result is more raw.
	 * @param field the field to set.
	 * @param value the value stored.
	 * @param type the type requested to store.
	 */
	public static void setValue(MessageField field, Object value, Type type) {
		setValue(field, value, type, true);
	}
	/**
	 * Trys to set the value in the target field. If not possible, the result is more raw.
	 * @param field the field to set.
	 * @param value the value stored.
	 * @param type the type requested to store.
	 * @param isConvertToType if we should convert the value to the type.
	 * If it is false, the raw non-converted form will be stored.
	 */
	public static void setValue(MessageField field, Object value, Type type, boolean isConvertToType) {
		// An empty string stored into a non-string type becomes null with that type. For the
		// string type it stays as "" and takes the conversion path.
		if ("".equals(value) && (type.getType() != NativeTypes.STRING.getType())) {
			field.setValue(null, type.getType());
		} else if (isConvertToType) {
			try {
				field.setValue(type.valueOf(value), type.getType());
			} catch (ParseException ex) {
				// When conversion fails, the raw value is stored through setValue(Object), so its
				// type id comes from its Java class rather than from the requested type. For
				// example, "abc" for the int type is stored with the string type.
				field.setValue(value);
			}
		} else {
			field.setValue(value, type.getType());
		}

		// Runs after every branch: native types clear the metaType, and any other Type sets it to
		// its own name.
		if (TypeManager.INSTANCE.isNativeType(type)) {
			field.setMetaType(null);
		}
		else {
			field.setMetaType(type.getName());
		}
	}

    /**
     * Default name is <code>null</code>, value is <code>null</code> and
     * the type is the generic string type.
     */
	public MessageField() {
		setName(null);
		setValue (null, NativeTypes.STRING.getType());
	}

	/**
	 * Copy constructor.
	 * @param toCopy the field to base this field on.
	 */
	public MessageField( MessageField toCopy ) {
		// A null source gives the same state as the no-argument constructor.
		if (toCopy == null) {
			setName(null);
			setValue (null, NativeTypes.STRING.getType());
			setMetaType(null);
		}
		else {
			setName( toCopy.getName() );
			// The value reference is reused, so a nested Message is shared with the source; clone
			// copies it instead.
			setValue( toCopy.getValue (), toCopy.getType() );
			setMetaType(toCopy.getMetaType());
		}
	}


	/**
	 * Like the other primitive-argument constructors, this one boxes the value and assigns the
	 * matching native type id.
	 */
	public MessageField(String name, boolean value) {
		this(name, value, NativeTypes.BOOLEAN.getType());
	}

	public MessageField(String name, byte value) {
		this(name, value, NativeTypes.BYTE.getType());
	}

	public MessageField(String name, char value) {
		this(name, value, NativeTypes.CHAR.getType());
	}

	public MessageField(String name, double value) {
		this(name, value, NativeTypes.DOUBLE.getType());
	}

	public MessageField(String name, float value) {
		this(name, value, NativeTypes.FLOAT.getType());
	}
    /**
     * Creates a new field; deducing the type from the value.
     * @param name the name of the new field.
     * @param value the value of the new field.
     */
	public MessageField(String name, Object value) {
		// The type id is inferred by setValue(Object), and the metaType stays null.
		setName (name);
		setValue (value);
	}
    /**
     * Creates a new field with specified value and type
     * @param name the name of this field
     * @param value the object value of this field
     * @param type the type of the field.
     */
	public MessageField(String name, Object value, int type) {
		setName (name);
		setValue (value, type);
	}

	public MessageField(String name, Object value, int type, String metaType) {
		setName (name);
		setValue (value, type);
		setMetaType(metaType);
	}
	
	public MessageField(String name, Object value, String metaType) {
		setName (name);
		setValue(value);
		setMetaType(metaType);
	}

    public MessageField(String name, int value) {
		this(name, value, NativeTypes.INT.getType());
	}


	public MessageField(String name, long value) {
		this(name, value, NativeTypes.LONG.getType());
	}

	public MessageField(String name, short value) {
		this(name, value, NativeTypes.SHORT.getType());
	}


    @Override
	public MessageField clone() {
        try {
			// super.clone copies all fields shallowly. Only a Message value is replaced with its
			// own clone; byte arrays, dates and other values stay shared.
			MessageField clone = (MessageField) super.clone();
            if(clone.value instanceof Message) {
                clone.value = ((Message)this.value).clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
			// Cannot be reached, because the class implements Cloneable.
			throw new AssertionError();
        }
	}

	/**
	 * Validates is this message is a submessage.
	 * @return <code>true</code> if the value is a {@link Message}
	 */
	public boolean containsMessage() {
		return value instanceof Message;
	}

	public String getMetaType() {
		return metaType;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public Object getValue() {
		return value;
	}

	/**
	 * Gets the value of this field as a {@link Message}.
	 * @return the value as a {@link Message}.
	 * @throws IllegalStateException if the message does not hold a {@link Message}.
	 */
	public Message getMessageValue() throws IllegalStateException {
        // Any other value, including null, throws IllegalStateException.
        if(this.value instanceof Message) {
            return (Message) this.value;
        }

		throw new IllegalStateException();
	}

    /**
     * Saves the field in a simple XML form.
     * @param config the configuration holding the saved state.
     */
    @Deprecated
    void saveState(Config config) {
        saveState(getName(), config, true);
    }
    
    /**
     * A Message value writes itself into config and then receives the field name and metaType on
     * the same config. Any other value writes a messageField element. When saveState is false, the
     * type is left out for the string type, and the metaType is left out when it equals the native
     * type name. MessageContentHandler restores both of those defaults when reading.
     */
    void saveState(final String name, final Config config, boolean saveState) {
		Object value = getValue();
		if (value instanceof Message) {
			((Message) value).saveState(config, saveState);
			config.set (NAME_STRING, name);
			config.set (META_TYPE_STRING, getMetaType());
		} else {
			config.setName (MESSAGE_FIELD_STRING);
			config.set (NAME_STRING, name);
			final int intType = getType ();
			if (saveState || intType != NativeTypes.STRING.getType() ) {
				config.set (TYPE_STRING, intType);
			}
			// May be null for a non-native id; the null check on the next line then forces the
			// metaType to be written.
			final Type thisType = TypeManager.INSTANCE.getNativeType(intType);
			if (saveState || thisType == null || !thisType.getName().equals(getMetaType())) {
				config.set (META_TYPE_STRING, getMetaType());
			}
			/*
			 * Store the actual value as the correct Java Type: especially
			 * important for byte[] and the Date/Time types.
			 */
			try {
				if (value != null) {
					// A byte[] is written as hex text, and a Date as epoch milliseconds; toField
					// reads the millisecond form back through toLong.
					if (value instanceof byte[]) {
						config.set (VALUE_STRING, GeneralUtils.toHex((byte[]) value));
						return;
					} else if (value instanceof Date) {
						config.set (VALUE_STRING, ((Date)value).getTime());
						return;
					}
				}
			} catch (final ClassCastException cce) {
				// fall back to the string form below
			}
			// Any other value is written in its toString form; a null value is written as null.
			config.set (VALUE_STRING, (value == null) ? null : value.toString ());
		}
	}

	/**
	 * Throws IllegalStateException when this field holds no Message. Each child keeps its value
	 * object and only its type id changes, with no conversion.
	 */
	public void setChildTypes(int type) {
        for(final MessageField field : getMessageValue()) {
			field.setValue(field.getValue(), type);
        }
	}
    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public void setName(String name) {
        this.name = name;
    }

	/**
	 * Sets the value of the field.<br>
	 * The type of the field depends upon the Object passed in.
	 * The data held in <code>value</code> is not checked against the runtime type of the contained class.
	 * Use the method {@link #setValue(Object, int)} is this is important.
	 * @param value the value to set.
	 */
    public void setValue(Object value) {
        // Message is tested first. A Date that is not already a GHDate is wrapped as a GHDate
        // datetime. A non-byte Java array, such as an int[], gets the MESSAGE type and is wrapped
        // by setValue(Object, int). Null and unlisted classes get the OBJECT type.
        if(value instanceof Message) {
            setValue(value, NativeTypes.MESSAGE.getType());
        } else {
            if(value instanceof String) {
                setValue(value, NativeTypes.STRING.getType());
            } else if(value instanceof byte[]) {
                setValue(value, NativeTypes.BYTE_ARRAY.getType());
            } else if(value instanceof Integer ) {
                setValue(value, NativeTypes.INT.getType());
            } else if(value instanceof Double) {
                setValue(value, NativeTypes.DOUBLE.getType());
            } else if(value instanceof Boolean) {
                setValue(value, NativeTypes.BOOLEAN.getType());
            } else if(value instanceof Long) {
                setValue(value, NativeTypes.LONG.getType());
            } else if(value instanceof Date) {
				setValue(value instanceof GHDate ? value : GHDate.createDateTime(((Date)value)), NativeTypes.DATETIME.getType());
            } else if(value instanceof Byte) {
                setValue (value, NativeTypes.BYTE.getType());
            } else if(value instanceof Character) {
                setValue (value, NativeTypes.CHAR.getType());
            } else if(value instanceof Float) {
                setValue (value, NativeTypes.FLOAT.getType());
            } else if(value instanceof Short) {
                setValue (value, NativeTypes.SHORT.getType());
            } else if(value != null && value.getClass().isArray()) {
                setValue(value, NativeTypes.MESSAGE.getType());
            } else {
                setValue(value, NativeTypes.OBJECT.getType());
            }
        }
    }
    /**
     * Set the value of this field with the supplied value and type.
     * @param value the Object decoding the value of this field.
     * @param type the <em>internal</em> type id of the field.
     */
    public void setValue(Object value, int type) {
    	// Only a Java array with the MESSAGE type is wrapped. A byte[] routed through
    	// setValue(Object) gets BYTE_ARRAY and stays raw.
    	if(type == NativeTypes.MESSAGE.getType() && value != null && value.getClass().isArray()) {
    		value = DefaultArrayMessage.valueOf(value);
    	}

        this.type = type;
        this.value = value;
    }

    @Override
	public String toString () {
		// A byte array prints as signed decimals, for example "f: [ 1, -2 ]". A Date is formatted
		// by type id with the default-locale DateFormat, and everything else uses "name: value".
		if (getValue() != null) {
			if (getValue() instanceof byte[]) {
				StringBuilder buf = new StringBuilder ();
				buf.append (name).append (": [ ");
				for (int count = 0; count < ((byte[])getValue ()).length; ++count) {
					if (count != 0) {
						buf.append (", ");
					}
					buf.append (((byte[])getValue ())[count]);
				}
				buf.append (" ]");

				return buf.toString ();
			} else if (getValue() instanceof Date) {
				if (type == NativeTypes.DATE.getType()) {
					return name + ": " +
						DateFormat.getDateInstance().format (getValue());
				} else if (type == NativeTypes.TIME.getType()) {
					return name + ": " +
						DateFormat.getTimeInstance().format (getValue());
				} else {
					return name + ": " +
						DateFormat.getDateTimeInstance ().format (getValue());
				}
			}
		}
		return name + ": " + getValue();
	}
}
