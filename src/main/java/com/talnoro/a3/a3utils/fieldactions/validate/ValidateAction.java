/*
 * Central catalogue of validate and filter actions. It holds numeric type codes, per-context lists
 * of allowed action classes, and registerActions, which enters each concrete action in
 * FieldActionRegistry under its code and display name. The class is never instantiated. Actions
 * report these codes from getActionType, and other actions match on them, so codes must not
 * collide.
 */
package com.talnoro.a3.a3utils.fieldactions.validate;

import com.talnoro.a3.a3utils.fieldactions.FieldActionRegistry;
import com.talnoro.a3.a3utils.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.a3.a3utils.fieldactions.validate.equality.EqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.equality.InequalityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.length.LengthAction;
import com.talnoro.a3.a3utils.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.a3.a3utils.fieldactions.validate.messageFile.MessageValidateFileAction;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.a3.a3utils.fieldactions.validate.name.NameAction;
import com.talnoro.a3.a3utils.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.a3.a3utils.fieldactions.validate.regex.RegexAction;
import com.talnoro.a3.a3utils.fieldactions.validate.schema.SchemaAction;
import com.talnoro.a3.a3utils.fieldactions.validate.type.TypeAction;
import com.talnoro.a3.a3utils.fieldactions.validate.xpath.XPathAction;
import com.talnoro.a3.a3utils.fieldactions.validate.xsdtype.XSDTypeAction;
import com.talnoro.fieldactions.FieldActionUtils;

import java.util.List;

public class ValidateAction {
	// types
	public static final int EQUALITY_TYPE         = 0;
	/**
	 * Codes 0 to 13 cover field-level checks; the 100 range holds message-level actions.
	 */
	public static final int LENGTH_TYPE           = 1;
	public static final int REGEX_TYPE            = 2;
	public static final int XPATH_TYPE            = 3;
	public static final int SCHEMA_TYPE           = 4;
	public static final int NAME_TYPE             = 5;
	public static final int TYPE_TYPE             = 6;
	public static final int EXPANDED_EQUALITY_TYPE= 7;
	public static final int IS_NULL_EQUALITY_TYPE = 8;
	public static final int NOT_NULL_EQUALITY_TYPE= 9;
    public static final int DOES_EXIST_TYPE       = 10;
    public static final int XSD_TYPE_TYPE         = 11;
    /**
     * ASSERT_TYPE has no registration below; AssertAction is an interface and appears only in the
     * class lists.
     */
    public static final int ASSERT_TYPE           = 12;
    /**
     * InequalityAction is registered under this code but appears in none of the lists.
     */
    public static final int INEQUALITY_TYPE       = 13;
	
	/**
	 * Message-level codes. ELEMENT_TYPE is the code that ExpandedFieldEqualityAction.preProcess
	 * searches for.
	 */
	public static final int MESSAGE_TYPE          = 100;
	public static final int ELEMENT_TYPE          = 101;
	public static final int MESSAGE_TAG_TYPE      = 102;
	/**
	 * Used for MessageValidateFileAction, which appears only in VALIDATE_TYPES_MESSAGE.
	 */
	public static final int MESSAGE_FILE_TYPE     = 103;
	
	
	/**
	 * Each list is unmodifiable and names the classes allowed for one kind of field. VALIDATE
	 * lists lack DoesExistAction, NameAction and TypeAction, which the matching FILTER lists add.
	 */
	public static final List<Class<?>> VALIDATE_TYPES_PRIMITVE = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, RegexAction.class, XPathAction.class, SchemaAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, AssertAction.class);
	public static final List<Class<?>> FILTER_TYPES_PRIMITIVE = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, RegexAction.class, XPathAction.class, SchemaAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, DoesExistAction.class, NameAction.class, TypeAction.class, AssertAction.class);
	
	/**
	 * The data set list is the primitive filter list minus the XPath, schema, exists, name and
	 * type actions.
	 */
	public static final List<Class<?>> FILTER_TYPES_DATA_SET = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, RegexAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, AssertAction.class);

    /**
     * The XML primitive lists are the primitive lists plus XSDTypeAction, placed just before
     * AssertAction.
     */
    public static final List<Class<?>> VALIDATE_TYPES_PRIMITIVE_XML = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, RegexAction.class, XPathAction.class, SchemaAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, XSDTypeAction.class, AssertAction.class);
    public static final List<Class<?>> FILTER_TYPES_PRIMITIVE_XML = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, RegexAction.class, XPathAction.class, SchemaAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, DoesExistAction.class, NameAction.class, TypeAction.class, XSDTypeAction.class, AssertAction.class);

	/**
	 * The object lists drop the regex, XPath and schema actions from the primitive ones.
	 */
	public static final List<Class<?>> VALIDATE_TYPES_OBJECT = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, AssertAction.class);
	public static final List<Class<?>> FILTER_TYPES_OBJECT = FieldActionUtils.getAsUnModList(EqualityAction.class, LengthAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, DoesExistAction.class, NameAction.class, TypeAction.class, AssertAction.class);
	
	/**
	 * The XML lists match the primitive ones, except that ExpandedFieldEqualityAction replaces
	 * EqualityAction.
	 */
	public static final List<Class<?>> VALIDATE_TYPES_XML = FieldActionUtils.getAsUnModList(ExpandedFieldEqualityAction.class, LengthAction.class, RegexAction.class, XPathAction.class, SchemaAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, AssertAction.class);
	public static final List<Class<?>> FILTER_TYPES_XML = FieldActionUtils.getAsUnModList(ExpandedFieldEqualityAction.class, LengthAction.class, RegexAction.class, XPathAction.class, SchemaAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, DoesExistAction.class, NameAction.class, TypeAction.class, AssertAction.class);

	/**
	 * Has no FILTER counterpart; it pairs ElementValidateAction with tag-based message validation
	 * and the null checks.
	 */
	public static final List<Class<?>> VALIDATE_TYPES_XML_MESSAGE = FieldActionUtils.getAsUnModList(ElementValidateAction.class, MessageValidateTagAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, AssertAction.class);
	
	/**
	 * The message lists hold whole-message actions; the message filter list keeps only the exists,
	 * null, name, type and assert actions.
	 */
	public static final List<Class<?>> VALIDATE_TYPES_MESSAGE = FieldActionUtils.getAsUnModList(MessageValidateAction.class, MessageValidateTagAction.class, MessageValidateFileAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, AssertAction.class);
	public static final List<Class<?>> FILTER_TYPES_MESSAGE = FieldActionUtils.getAsUnModList(DoesExistAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, NameAction.class, TypeAction.class, AssertAction.class);
	
	/**
	 * Private constructor, so only the static members are used.
	 */
	private ValidateAction() {}
	
	/**
	 * Registers all validate actions
	 */
	public static void registerActions() {
		// Every call passes 1 as the first argument. Registration order differs from code order.
		// Each call pairs a code with the class that returns it from getActionType, as
		// DoesExistAction and ExpandedFieldEqualityAction do.
		FieldActionRegistry.register( 1, EQUALITY_TYPE, EqualityAction.class, EqualityAction.NAME);
		FieldActionRegistry.register( 1, INEQUALITY_TYPE, InequalityAction.class, InequalityAction.NAME);
		FieldActionRegistry.register( 1, LENGTH_TYPE, LengthAction.class, LengthAction.NAME);
		FieldActionRegistry.register( 1, NAME_TYPE, NameAction.class, NameAction.NAME);
		FieldActionRegistry.register( 1, TYPE_TYPE, TypeAction.class, TypeAction.NAME);
		FieldActionRegistry.register( 1, XPATH_TYPE, XPathAction.class, XPathAction.NAME);
		FieldActionRegistry.register( 1, REGEX_TYPE, RegexAction.class, RegexAction.NAME);
		FieldActionRegistry.register( 1, MESSAGE_TYPE, MessageValidateAction.class, MessageValidateAction.NAME);
		FieldActionRegistry.register( 1, MESSAGE_TAG_TYPE, MessageValidateTagAction.class, MessageValidateTagAction.NAME);
		FieldActionRegistry.register( 1, MESSAGE_FILE_TYPE, MessageValidateFileAction.class, MessageValidateFileAction.NAME);
		FieldActionRegistry.register( 1, ELEMENT_TYPE, ElementValidateAction.class, ElementValidateAction.NAME);
		FieldActionRegistry.register( 1, SCHEMA_TYPE, SchemaAction.class, SchemaAction.NAME);
		FieldActionRegistry.register( 1, EXPANDED_EQUALITY_TYPE, ExpandedFieldEqualityAction.class, ExpandedFieldEqualityAction.NAME);
		FieldActionRegistry.register( 1, NOT_NULL_EQUALITY_TYPE, NotNullEqualityAction.class, NotNullEqualityAction.NAME);
		FieldActionRegistry.register( 1, IS_NULL_EQUALITY_TYPE, IsNullEqualityAction.class, IsNullEqualityAction.NAME);
		FieldActionRegistry.register( 1, DOES_EXIST_TYPE, DoesExistAction.class, DoesExistAction.NAME);
        // Registered here even though XSDTypeAction appears only in the XML primitive lists.
        FieldActionRegistry.register( 1, XSD_TYPE_TYPE, XSDTypeAction.class, XSDTypeAction.NAME);
	}
}
