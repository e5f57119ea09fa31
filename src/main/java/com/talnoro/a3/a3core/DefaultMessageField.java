/*
 * Holds one named message field: a value, an int type code from NativeTypes, and an optional meta
 * type name. Every constructor goes through the setters, so the type rules in setValue apply from
 * the start. setValue(Object) works out the type code from the value's runtime class and hands off
 * to setValue(Object, int). That method turns a raw array given the MESSAGE type into a message.
 * saveState writes the field into a Config node, and the static setValue helpers turn text into a
 * typed value through a Type.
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
 * Default MessageField implementation
 */
public final class DefaultMessageField implements MessageField, Cloneable {

	// String fields used for saveState
	static final String MESSAGE_FIELD_STRING = "messageField"; //$NON-NLS-1$
    static final String NAME_STRING = "name";   //$NON-NLS-1$
    static final String TYPE_STRING = "type";   //$NON-NLS-1$
    static final String VALUE_STRING = "value"; //$NON-NLS-1$
    static final String META_TYPE_STRING = "metaType"; //$NON-NLS-1$

    private String      name;
    private Object      value;
    private int        type;
    private String     metaType;

    /**
     * Starts with a null name, the STRING type code and a null meta type.
     */
    public DefaultMessageField() {
    	this.setName(null);
    	this.setValue(null, NativeTypes.STRING.getType());
	}
	
	/**
	 * The type code is worked out from the value's class by setValue(Object).
	 */
	public DefaultMessageField(String name, Object _value) {
	    this.setName(name);
	    this.setValue(_value);
	}

    public DefaultMessageField(String name, Object _value, int type, String metaType) {
        this.setName(name);
        this.setValue(_value, type);
     	this.setMetaType(metaType);
    }

    public DefaultMessageField(String name, Object _value, String metaType) {
        this.setName(name);
        this.setValue(_value);
        this.setMetaType(metaType);
    }

    public DefaultMessageField(String name, Object _value, int type) {
        this.setName(name);
        this.setValue(_value, type);
    }

    /**
     * A null source gives the same empty STRING field as the no-argument constructor. Otherwise
     * the value is taken as it is, with no type inference, so a Message value is shared rather
     * than cloned as clone() does.
     */
    public DefaultMessageField(MessageField that) {
        if (that == null) {
        	this.setName(null);
        	this.setValue(null, NativeTypes.STRING.getType());
        	this.setMetaType(null);
        } else {
	        this.setName(that.getName());
	        this.setValue(that.getValue(), that.getType());
	        this.setMetaType(that.getMetaType());
        }
    }

    /**
     * The primitive constructors box the value and fix its exact type code. For example, (name,
     * (short) 5) is typed SHORT, while setValue(Object) on a boxed Integer would give INT.
     */
    public DefaultMessageField(String name, int v) {
        this(name, Integer.valueOf(v), NativeTypes.INT.getType());
    }

    public DefaultMessageField(String name, double d) {
        this(name, Double.valueOf(d), NativeTypes.DOUBLE.getType());
    }
    
    public DefaultMessageField(String name, float f) {
        this(name, Float.valueOf(f), NativeTypes.FLOAT.getType());
    }

    public DefaultMessageField(String name, boolean b) {
        this(name, Boolean.valueOf(b), NativeTypes.BOOLEAN.getType());
    }

    public DefaultMessageField(String name, char c) {
        this(name, Character.valueOf(c), NativeTypes.CHAR.getType());
    }

    public DefaultMessageField(String name, long l) {
        this(name, Long.valueOf(l), NativeTypes.LONG.getType());
    }
    
    public DefaultMessageField(String name, byte b) {
        this(name, Byte.valueOf(b), NativeTypes.BYTE.getType());
    }
    
    public DefaultMessageField(String name, short s) {
        this(name, Short.valueOf(s), NativeTypes.SHORT.getType());
    }

    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#getValue()
     */
    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public DefaultMessageField clone() {
        try {
            DefaultMessageField that = (DefaultMessageField)super.clone();
            if (that.value instanceof Message) {
                that.value = ((Message)that.value).clone();
            }
            return that;
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#getName()
     */
    @Override
    public String getName() {
        return this.name;
    }

    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#getType()
     */
    @Override
    public int getType() {
        return this.type;
    }
    
    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#getMetaType()
     */
    @Override
    public String getMetaType() {
    	return this.metaType;
    }

    /*
    * (non-Javadoc)
    * @see com.talnoro.a3.a3core.MessageField#setMetaType(String)
    */
   @Override
   public void setMetaType(String metaType) {
   	this.metaType = metaType;
   }
   
    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object value) { 
    	// The order of the checks matters. byte[] must be tested before the general array branch,
    	// or it would be typed MESSAGE and wrapped. A value that matches nothing, including null,
    	// is typed OBJECT.
    	if (value instanceof Message) {
            this.setValue(value, NativeTypes.MESSAGE.getType());
        } else if (value instanceof String) {
            this.setValue(value, NativeTypes.STRING.getType());
        } else if (value instanceof byte[]) {
            this.setValue(value, NativeTypes.BYTE_ARRAY.getType());
        } else if (value instanceof Integer) {
            this.setValue(value, NativeTypes.INT.getType());
        } else if (value instanceof Double) {
            this.setValue(value, NativeTypes.DOUBLE.getType());
        } else if (value instanceof Boolean) {
            this.setValue(value, NativeTypes.BOOLEAN.getType());
        } else if (value instanceof Long) {
            this.setValue(value, NativeTypes.LONG.getType());
        } else if (value instanceof Date) {
        	
        	// A plain Date is wrapped with GHDate.createDateTime, and one that is already a GHDate
        	// is kept, so DATETIME fields always hold a GHDate here.
        	this.setValue(value instanceof GHDate ? value : GHDate.createDateTime((Date) value), NativeTypes.DATETIME.getType());
            
        } else if (value instanceof Byte) {
            this.setValue(value, NativeTypes.BYTE.getType());
        } else if (value instanceof Character) {
            this.setValue(value, NativeTypes.CHAR.getType());
        } else if (value instanceof Float) {
            this.setValue(value, NativeTypes.FLOAT.getType());
        } else if(value instanceof Short) {
        	this.setValue(value, NativeTypes.SHORT.getType());
        } else if (value != null && value.getClass().isArray()) {
            // Any other array is typed MESSAGE, so the two-argument setValue turns it into a
            // DefaultArrayMessage.
            this.setValue(value, NativeTypes.MESSAGE.getType());
    	} else {
            this.setValue(value, NativeTypes.OBJECT.getType());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#setValue(java.lang.Object, int)
     */
    @Override
    public void setValue(Object value, int type) {

    	// Only arrays given the MESSAGE type are converted. An array passed with any other type
    	// code is stored unchanged.
    	if (type == NativeTypes.MESSAGE.getType() && (value != null && value.getClass().isArray())) {
        	value =  DefaultArrayMessage.valueOf(value);
        }

        this.type  = type;
        this.value = value;
    }

    @Override
    public boolean containsMessage() {
        if ( this.value instanceof Message ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Message getMessageValue() throws IllegalStateException {
        // Throws when the value is null or not a Message, so callers may need containsMessage()
        // first.
        if ( this.value instanceof Message ) {
             return (Message) this.value;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public String toString() {
    	if (getValue() != null) {
        	
    		// A byte array is shown as a list. For example, name "k" holding {1, 2} gives "k: [ 1,
    		// 2 ]".
    		if (getValue() instanceof byte[]) {
    			StringBuilder buf = new StringBuilder();
    			buf.append(name).append(": [ ");  //$NON-NLS-1$
    			for(int count = 0; count < ((byte[])getValue()).length; count++) {
    				if (count != 0) {
    					buf.append(", ");  //$NON-NLS-1$
    				}
    				buf.append(((byte[])getValue())[count]);
    			}
    			buf.append(" ]");  //$NON-NLS-1$
    			return buf.toString();
    		}else if(getValue() instanceof Date){
    			// The type code picks the date format. DATE and TIME fields show only that part,
    			// and every other type shows date and time, using the default locale.
    			if (type == NativeTypes.DATE.getType()) {
        			return name + ": " + DateFormat.getDateInstance().format(getValue()); //$NON-NLS-1$
        		} else if (type == NativeTypes.TIME.getType()) {
        			return name + ": " + DateFormat.getTimeInstance().format(getValue());   //$NON-NLS-1$
        		} else  {
        			return name + ": " + DateFormat.getDateTimeInstance().format(getValue());  //$NON-NLS-1$
        		} 
    		}
        }
    	
        // This covers null values and every non-byte[], non-Date value. A null value gives "name:
        // null".
        return name + ": " + getValue();  //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3core.MessageField#saveState(java.lang.String, com.talnoro.config.Config, boolean)
     */
    @Override
	public void saveState(String altName, Config node, boolean verbose) {
		// A Message value writes its own state into the node. The field's name and meta type are
		// then set on the same node, so they replace any values the message wrote under those
		// keys.
		Object value = getValue();
		if (value instanceof Message) {
			((Message)value).saveState(node, verbose);
			node.set(NAME_STRING, altName);
			node.set(META_TYPE_STRING, getMetaType());
		} else {
			node.setName(MESSAGE_FIELD_STRING);
			node.set(NAME_STRING, altName);

			int intType = getType();
			// Leaving out the type for STRING when not verbose means a reader must take a missing
			// type to mean STRING.
			if (verbose || intType != NativeTypes.STRING.getType()) {
				// strings are the default - save the trouble of selecting them
				// each time!
				node.set(TYPE_STRING, intType);
			}
			
			Type nativeType = TypeManager.INSTANCE.getNativeType(intType);
        	// The meta type is written when verbose, when the type code has no native type, or
        	// when it differs from that native type's name. A null meta type with a known native
        	// type also fails the equals test, so null is written.
        	if (verbose || nativeType == null || !nativeType.getName().equals(getMetaType())) {
        		node.set(META_TYPE_STRING, getMetaType());
        	}

	        try {
		        if(value != null) {
	        		if (value instanceof byte[]) {
	        			// A byte array is stored as hex and a Date as epoch milliseconds, and both
	        			// return early. Everything else falls through to toString(), and null is
	        			// stored as null.
	        			node.set(VALUE_STRING, GeneralUtils.toHex((byte[])value));
	        			return;
	        		} else if (value instanceof Date) {
	        			node.set(VALUE_STRING, ((Date) value).getTime());
	        			return;
	  
	        		}
		        }
	        } catch(ClassCastException e1) {
		        // Treat the same as not a byte[] field
	        }
        	
	        node.set(VALUE_STRING, value == null ? null : value.toString());
		}
	}

	@Override
	public void setChildTypes(int type) {
		// getMessageValue() throws IllegalStateException if this field does not hold a Message.
		// Each child keeps its value and only its type code is replaced. If the new type is
		// MESSAGE, a child holding an array is also wrapped.
		for(MessageField f : getMessageValue()){
			f.setValue(f.getValue(), type);
		}
	}
	
	/**
	 * @deprecated use {@link #saveState(String, Config, boolean)}
	 */
	@Deprecated
    public void saveState(Config node) {
		// Always saves verbosely under the field's own name.
		saveState(getName(), node, true);
    }
	

	public static void setValue(MessageField messageField, Object strValue, Type type) {
		// Validates by default.
		setValue(messageField, strValue, type, true);
	}
	
	public static void setValue(MessageField messageField, Object strValue, Type type, boolean validateValue) {
        // An empty string for any non-STRING type clears the value to null but keeps the requested
        // type code.
        if ("".equals(strValue) && type.getType() != NativeTypes.STRING.getType()) {  //$NON-NLS-1$
            messageField.setValue(null, type.getType());
        } else if (validateValue) {
            try {
                // Type.valueOf turns the text into a typed value. If parsing fails, the raw input
                // goes through setValue(Object), so a String comes out typed STRING rather than as
                // the requested type.
                messageField.setValue(type.valueOf(strValue), type.getType());
            } catch ( ParseException pe )
            {
                messageField.setValue(strValue);
            }
        } else {
            // Without validation the input is stored as it is under the requested type code, even
            // if its class does not match.
            messageField.setValue(strValue, type.getType());
        }
        // Native types leave the meta type null, and any other type records its name. This runs in
        // every branch, after the value has been set.
        messageField.setMetaType( TypeManager.INSTANCE.isNativeType(type) ? null : type.getName());
	}
}
