/*
 * Lists the keys that FieldActionObject.getAttribute and setAttribute accept. It also provides
 * three shared FieldValueProvider instances that read the VALUE, META_TYPE and TYPE attributes
 * from an object. Each provider ignores its warnings visitor and returns whatever the object
 * reports for that key, which may be null.
 */
package com.talnoro.fieldactions;

import com.talnoro.lang.Visitor;

/**
 * These are possible attributes that may be queried from
 * <code>FieldActionObject</code>s.  It is up to the
 * <code>FieldAction</code>s to support the attributes they need.
 * <p>
 * Implementers of <code>FieldActionObjects</code>s and
 * <code>FieldAction</code>s need to be aware of and handle these
 * attributes.
 * <p>
 * <code>FieldActionObjectAttributes</code> are "immutable".  That is, if more
 * <code>FieldAction</code> attributes are required later ones can be added but
 * any constants may not be removed or have their ordinal values changed.
 *
 */
public enum FieldActionObjectAttribute {
    /**
     * Any object which is an <code>XSD.AssociationDefinition</code> implementation
     */
	ASSOC_DEF,
	/**
	 * Returns the core type name as an instance of <code>Name</code>
	 */
	CORE_TYPE,
	/**
	 * The FieldActionGroup for a message field node can be accessed through this
	 * attribute.
	 */
	FIELD_ACTION_GROUP,
	/**
	 * The FieldExpanderProperties for this FieldActionObject can be accessed through this attribute.
	 */
	FIELD_EXPANDER_PROPERTIES,

	IS_NULL,
	META_TYPE, // Meta is the UI display type which could be "String", "Integer"
	NAME,
	EXPRESSION,
	NODE_FORMATTER,
	REPEATED_INSTANCE,
	// The name of the schema definition (without the namespace) being edited if any
	SCHEMA_NAME,
	TYPE, //Type is the name of the type as listed in the Project Type Library
	/**
	 * FieldActionObject.createNullObject answers null for this key only and passes every other key
	 * to its source.
	 */
	VALUE,
	PARENT;

    /**
     * These providers hold no state, so one shared instance of each serves every caller.
     */
    public static final FieldValueProvider<FieldActionObject> VALUE_FUNCTION = new FieldValueProvider<FieldActionObject>() {

        @Override
        public Object apply(final FieldActionObject fieldActionObject, final Visitor<? super String> warnings) {
            return fieldActionObject.getAttribute(VALUE);
        }
    };

    public static final FieldValueProvider<FieldActionObject> META_TYPE_FUNCTION = new FieldValueProvider<FieldActionObject>() {

        @Override
        public Object apply(final FieldActionObject fieldActionObject, final Visitor<? super String> warnings) {
            return fieldActionObject.getAttribute(META_TYPE);
        }
    };

    public static final FieldValueProvider<FieldActionObject> TYPE_FUNCTION = new FieldValueProvider<FieldActionObject>() {

        @Override
        public Object apply(final FieldActionObject fieldActionObject, final Visitor<? super String> warnings) {
            return fieldActionObject.getAttribute(TYPE);
        }
    };
}
