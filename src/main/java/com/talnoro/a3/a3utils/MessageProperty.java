/*
 * Converts message properties between three forms: the fields of a Message, child nodes of a
 * Config, and arrays of MessageProperty holding a name, an int type code, a string value and an
 * enabled flag. The getMessageProperties overloads read a Message or a Config into an array. The
 * serialiseMessageProperties overloads write an array back, either clearing the Message first or
 * adding one child per property to the Config. Values are always held as strings, and
 * getNativeValue parses one back into an object of the property's NativeTypes type.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Encapsulates information about a messages property (e.g. a JMS message propety).
 */
public class MessageProperty {
	/**
	 * Meta type on a MessageField, and key in a Config, that marks a property as off. Any other
	 * meta type, including null, reads back from a Message as on.
	 */
	private static final String DISABLED = "disabled";

	public static final String MESSAGE_PROPERTIES = "messageProperties";

	public static final String NAME = "name";

	public static final String TYPE = "type";

	public static final String VALUE = "value";

	private static final String ENABLED = "enabled";

	/**
	 * Int type codes listed in the same order as s_supportedStringTypes, so position i names the
	 * same native type in both arrays.
	 */
	private static int[] s_supportedTypes = {
		NativeTypes.STRING.getType(),
		NativeTypes.INT.getType(),
		NativeTypes.BYTE.getType(),
		NativeTypes.SHORT.getType(),
		NativeTypes.LONG.getType(),
		NativeTypes.DOUBLE.getType(),
		NativeTypes.FLOAT.getType(),
		NativeTypes.BOOLEAN.getType()
	};

	private static String [] s_supportedStringTypes = {
		NativeTypes.STRING.getName(),
		NativeTypes.INT.getName(),
		NativeTypes.BYTE.getName(),
		NativeTypes.SHORT.getName(),
		NativeTypes.LONG.getName(),
		NativeTypes.DOUBLE.getName(),
		NativeTypes.FLOAT.getName(),
		NativeTypes.BOOLEAN.getName()
	};

	/**
	 *
	 * @return An array of supported data types for message properties
	 */
	public static String[] getSupportedStringTypes() {
		// Returns the static array itself, not a copy, so a caller that writes into it changes the
		// list for every later caller.
		return s_supportedStringTypes;
	}

	/**
	 * @return An array of supported data types for message properties
	 */
	public static int[] getSupportedTypes() {
		return s_supportedTypes;
	}

	/**
	 * @param type
	 *            A int code representing a type
	 * @return The string name representing the given type
	 */
	public static String getTypeString(final int type) {
		return TypeManager.getTypeString(type);
	}

	/**
	 * @param type
	 *            The string name of a type
	 * @return The int code representing the given type
	 */
	public static int getTypeInt(String type) {
		return TypeManager.getTypeInt(type);
	}


	/**
	 * @param msg
	 *            A message to get the properties from
	 * @return An array of <cod>MessageProperty</code> objects containing the
	 *         property data.
	 */
	public static MessageProperty[] getMessageProperties(final Message msg) {
		ArrayList<MessageProperty> list = new ArrayList<MessageProperty>();
		Iterator<MessageField> i = msg.iterator();
		while (i.hasNext()) {
			MessageField field = i.next();
			boolean enabled = !DISABLED.equals(field.getMetaType());
			// A null field value becomes an empty string, so every property built from a Message
			// has a non-null value; other values are turned into text with String.valueOf.
			if (field.getValue() == null) {
				list.add(new MessageProperty(field.getName(), field.getType(), "", enabled));
			} else {
				list.add(new MessageProperty(field.getName(), field.getType(), String
						.valueOf(field.getValue()), enabled));
			}
		}
		return list.toArray(new MessageProperty[0]);
	}

	/**
	 * Loads message properties from the given config object.
	 *
	 * @param config
	 *            The config object.
	 * @return All of the properties as an array.
	 */
	public static MessageProperty[] getMessageProperties(final Config config) {
		ArrayList<MessageProperty> list = new ArrayList<MessageProperty>();
		// A null config yields an empty array rather than an exception.
		if (config != null) {
			for (Iterator<Config> it = config.getChildren().iterator(); it.hasNext();) {
				final Config propConfig = it.next();
				final String name = propConfig.getString(NAME);
				// -1 marks a missing type code. A child with a missing type, or with a null or
				// empty name, is skipped and never reaches the array.
				final int type = propConfig.getInt(TYPE, -1);
				final String value = propConfig.getString(VALUE);
				// A child is enabled unless its disabled key is true or its enabled key is false.
				final boolean enabled = propConfig.getBoolean(ENABLED,true) && !propConfig.getBoolean(MessageProperty.DISABLED,false);
				if (name != null && name.length() > 0 && type != -1) {
					MessageProperty mp = new MessageProperty(name, type, value, enabled);
					list.add(mp);
				}
			}
		}
		return list.toArray(new MessageProperty[0]);
	}

	/**
	 * Clears the given message an re initialises its properties with data from
	 * the given properties array
	 *
	 * @param msg
	 *            The message to set the properties for.
	 * @param props
	 *            The array of properties.
	 */
	public static void serialiseMessageProperties(final Message msg, final MessageProperty[] props) {
		// The message is emptied first, so after the call it holds only the fields built from
		// props, in array order.
		msg.clear();
		for (MessageProperty prop : props) {
			final MessageField field = new MessageField();
			field.setName(prop.getName());
			field.setValue(prop.getValue(), prop.getType());
			if (!prop.isEnabled()) field.setMetaType(MessageProperty.DISABLED);

			// A property with a null value gets a field built but not added, so it is dropped from
			// the message; an empty string value still adds a field.
			if (prop.getValue() != null) {
				msg.add(field);
			}
		}
	}

	/**
	 * Writes the given properties as children of the given config, which is
	 * named after the message properties node.
	 *
	 * @param config
	 */
	public static void serialiseMessageProperties(final Config config,
			final MessageProperty[] props) {
		// Each property becomes one child made by config.createNew, holding name, type and value
		// keys, plus a DISABLED key set to true only when the property is not enabled.
		config.setName(MESSAGE_PROPERTIES);
		for(final MessageProperty mp : props) {
			final Config propertyConfig = config.createNew();
			propertyConfig.set(NAME, mp.getName());
			propertyConfig.set(TYPE, mp.getType());
			propertyConfig.set(VALUE, mp.getValue());
			if ( !mp.isEnabled()) propertyConfig.set(MessageProperty.DISABLED, true);
			config.addChild(propertyConfig);
		}
	}

	/**
	 * Writes the given properties as children of the given config, which is
	 * given the supplied node name.
	 */
	public static void serialiseMessageProperties(final Config config,
			final MessageProperty[] props, final String propertyNodeName) {
		// Same child layout as the two-argument overload, but the caller chooses the node name.
		config.setName(propertyNodeName);
		for(final MessageProperty mp : props) {
			final Config propertyConfig = config.createNew();
			propertyConfig.set(NAME, mp.getName());
			propertyConfig.set(TYPE, mp.getType());
			propertyConfig.set(VALUE, mp.getValue());
			if ( !mp.isEnabled()) propertyConfig.set(MessageProperty.DISABLED, true);
			config.addChild(propertyConfig);
		}
	}

	// Fields
	private String m_name;

	/**
	 * Both constructors assign every field through the setters, so these initial values are always
	 * replaced.
	 */
	private int m_type = NativeTypes.STRING.getType();

	private String m_value = "";

	private boolean m_enabled;

	public MessageProperty(final String name, final int type, final String value) {
		this(name, type, value, true);
	}

	public MessageProperty(final String name, final int type, final String value,boolean enabled) {
		setName(name);
		setType(type);
		setValue(value);
		setEnabled(enabled);
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public void setName(final String name) {
		this.m_name = name;
	}

	public void setType(final int type) {
		this.m_type = type;
	}

	public void setValue(final String value) {
		this.m_value = value;
	}

	public String getValue() {
		return m_value;
	}

	public int getType() {
		return m_type;
	}

	/**
	 * Scans all NativeTypes constants in declaration order and returns the first whose int code
	 * equals m_type, or null when no constant matches.
	 */
	public NativeTypes getNativeType() {
		final NativeTypes[] types = NativeTypes.values();
		for(final NativeTypes type : types) {
			if ( type.getType() == m_type ) return type;
		}
		return null;
	}

	/**
	 * Attempts to parse the value of this property and return an object.
	 * @return The parsed object, or null if the value cannot be converted.
	 */
	public Object getNativeValue() {
		// Returns null in three cases: no NativeTypes constant matches the type code (nothing is
		// logged), the value fails to parse (logged with the value and the type code), or any
		// other Throwable comes out of the parser (logged as well).
		NativeTypes type = getNativeType();
		if ( type != null ) {
			Type typeInstance = type.getInstance();
			try {
				return typeInstance.getImplementation().valueOf(typeInstance, m_value, false);
			}
			catch(ParseException e) {
				LoggerFactory.getLogger(this.getClass().getName()).log(Level.ERROR, e, "Parse error converting value: %s of type %s to an object" , new Object[] { m_value, m_type });
			}
			catch(Throwable t) {
				LoggerFactory.getLogger(this.getClass().getName()).log(Level.ERROR, t, "Severe error trying to parse type", new Object[0]);
			}
			return null;
		}
		return null;
	}

	public String getName() {
		return m_name;
	}

	public boolean isEnabled() {
		return m_enabled;
	}
}
