/*
 * Lists the validate and filter field actions: integer type codes that the actions return from
 * getActionType, and SUPPORTED_ACTIONS, which maps each ValidateActionTypes context to the action
 * classes offered in it. The map is built once in the static initializer from fixed lists plus the
 * classes of every FieldActionExtension whose outer type is the validate outer type, then made
 * read-only. registerActions separately enters the built-in classes into FieldActionRegistry under
 * that outer type, keyed by type code.
 */
package com.talnoro.fieldactions.validate;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionExtension;
import com.talnoro.fieldactions.FieldActionExtensions;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldActionValidateExtension;
import com.talnoro.fieldactions.validate.contract.ContractValidateAction;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.equality.InequalityAction;
import com.talnoro.fieldactions.validate.length.LengthAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.messageFile.MessageValidateFileAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.schema.SchemaAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.validate.xpath.XPathAction;
import com.talnoro.fieldactions.validate.xsdtype.XSDTypeAction;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds the list of supported validate and filter field action
 */
public class ValidateAction {
	
	// Outer type under which validate actions are registered
	private static final int VALIDATE_OUTER_TYPE = 1;
	
	/**
	 * Codes 0 to 13 identify the field-level actions and are what their getActionType returns, for
	 * example DoesExistAction returns 10 and ExpandedFieldEqualityAction 7; registerActions turns
	 * them into registry keys.
	 */
	public static final int EQUALITY_TYPE = 0;
	public static final int LENGTH_TYPE = 1;
	public static final int REGEX_TYPE = 2;
	public static final int XPATH_TYPE = 3;
	public static final int SCHEMA_TYPE = 4;
	public static final int NAME_TYPE = 5;
	public static final int TYPE_TYPE = 6;
	public static final int EXPANDED_EQUALITY_TYPE = 7;
	public static final int IS_NULL_EQUALITY_TYPE = 8;
	public static final int NOT_NULL_EQUALITY_TYPE = 9;
	public static final int DOES_EXIST_TYPE = 10;
	public static final int XSD_TYPE_TYPE = 11;
	public static final int ASSERT_TYPE = 12;
	public static final int INEQUALITY_TYPE = 13;
	
	/**
	 * Message-level actions use a separate range starting at 100, apart from the field-level
	 * codes.
	 */
	public static final int MESSAGE_TYPE = 100;
	public static final int ELEMENT_TYPE = 101;
	public static final int MESSAGE_TAG_TYPE = 102;
	public static final int MESSAGE_FILE_TYPE = 103;
	public static final int CONTRACT_TYPE = 104;
	
	/**
	 * Keys of SUPPORTED_ACTIONS; the static initializer gives every constant its own list, so a
	 * lookup by any of them finds a non-null list.
	 */
	public enum ValidateActionTypes {
		VALIDATE_PRIMITIVE,
		VALIDATE_PRIMITIVE_XML,
		VALIDATE_OBJECT,
		VALIDATE_XML,
		VALIDATE_MESSAGE,
		VALIDATE_MESSAGE_USING_CONTRACT,
		VALIDATE_XML_MESSAGE,
		FILTER_PRIMITIVE,
		FILTER_PRIMITIVE_XML,
		FILTER_OBJECT,
		FILTER_XML,
		FILTER_MESSAGE,
		FILTER_DATA_SET,
	}
	
	/**
	 * Read-only after class initialization: both the map and each list are wrapped as
	 * unmodifiable, so callers that try to add or remove get UnsupportedOperationException.
	 */
	public static final Map<ValidateActionTypes, List<Class<? extends FieldAction>>> SUPPORTED_ACTIONS;
	
	private ValidateAction() {
		// prevent instantiation
	}
	
	static {

		// An EnumMap iterates keys in enum declaration order, whatever the order of the put calls
		// below.
		final Map<ValidateActionTypes, List<Class<? extends FieldAction>>> temp = new EnumMap<>(ValidateActionTypes.class);

		// Every list includes AssertAction, IsNullEqualityAction and NotNullEqualityAction;
		// entries keep the order written here, with extension classes appended after them.
		temp.put(ValidateActionTypes.VALIDATE_PRIMITIVE, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				RegexAction.class,
				SchemaAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class,
				XPathAction.class
				));
		// Each FILTER_ list for primitive, primitive XML, object and XML nodes extends its
		// VALIDATE_ counterpart with DoesExistAction, NameAction and TypeAction.
		temp.put(ValidateActionTypes.FILTER_PRIMITIVE, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				SchemaAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				DoesExistAction.class,
				NameAction.class,
				TypeAction.class,
				AssertAction.class,
				RegexAction.class,
				XPathAction.class
				));

		// Data set filtering has the smallest filter list, without schema, XPath, existence, name
		// or type checks.
		temp.put(ValidateActionTypes.FILTER_DATA_SET, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class,
				RegexAction.class
				));

		// XML primitives add XSDTypeAction to the plain primitive set.
		temp.put(ValidateActionTypes.VALIDATE_PRIMITIVE_XML, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				SchemaAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				XSDTypeAction.class,
				AssertAction.class,
				RegexAction.class,
				XPathAction.class
				));
		temp.put(ValidateActionTypes.FILTER_PRIMITIVE_XML, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				SchemaAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				DoesExistAction.class,
				NameAction.class,
				TypeAction.class,
				XSDTypeAction.class,
				AssertAction.class,
				RegexAction.class,
				XPathAction.class
				));

		temp.put(ValidateActionTypes.VALIDATE_OBJECT, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class
				));
		temp.put(ValidateActionTypes.FILTER_OBJECT, Lists.<Class<? extends FieldAction>>newArrayList(
				EqualityAction.class,
				LengthAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				DoesExistAction.class,
				NameAction.class,
				TypeAction.class,
				AssertAction.class
				));

		// XML nodes use ExpandedFieldEqualityAction in place of EqualityAction, so equality there
		// compares children rather than values.
		temp.put(ValidateActionTypes.VALIDATE_XML, Lists.<Class<? extends FieldAction>>newArrayList(
				ExpandedFieldEqualityAction.class,
				LengthAction.class,
				SchemaAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class,
				RegexAction.class,
				XPathAction.class
				));
		temp.put(ValidateActionTypes.FILTER_XML, Lists.<Class<? extends FieldAction>>newArrayList(
				ExpandedFieldEqualityAction.class,
				LengthAction.class,
				SchemaAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				DoesExistAction.class,
				NameAction.class,
				TypeAction.class,
				AssertAction.class,
				RegexAction.class,
				XPathAction.class
				));

		// Message-level lists lead with the matching message action: ElementValidateAction here,
		// MessageValidateAction for VALIDATE_MESSAGE and ContractValidateAction when validating
		// against a contract.
		temp.put(ValidateActionTypes.VALIDATE_XML_MESSAGE, Lists.<Class<? extends FieldAction>>newArrayList(
				ElementValidateAction.class,
				MessageValidateTagAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class,
				ContractValidateAction.class
				));

		temp.put(ValidateActionTypes.VALIDATE_MESSAGE, Lists.<Class<? extends FieldAction>>newArrayList(
				MessageValidateAction.class,
				MessageValidateTagAction.class,
				MessageValidateFileAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class,
				ContractValidateAction.class
				));
		
		temp.put(ValidateActionTypes.VALIDATE_MESSAGE_USING_CONTRACT, Lists.<Class<? extends FieldAction>>newArrayList(
				ContractValidateAction.class,
				MessageValidateTagAction.class,
				MessageValidateFileAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				AssertAction.class
				));

		// Message filtering offers only existence, null, name, type and assert checks.
		temp.put(ValidateActionTypes.FILTER_MESSAGE, Lists.<Class<? extends FieldAction>>newArrayList(
				DoesExistAction.class,
				IsNullEqualityAction.class,
				NotNullEqualityAction.class,
				NameAction.class,
				TypeAction.class,
				AssertAction.class
				));

		// Extensions are merged after the built-in lists, so their classes come last, and a class
		// already listed is added again rather than skipped.
		for (final FieldActionExtension extension : FieldActionExtensions.getExtensions()) {
			if (extension.getOuterType() != VALIDATE_OUTER_TYPE) {
				continue;
			}
			// Any extension reporting the validate outer type is cast to
			// FieldActionValidateExtension without a check, so it must implement that interface or
			// class initialization fails.
			for (final ValidateActionTypes type : ((FieldActionValidateExtension) extension).getSupportedActionTypes()) {
				// With every enum constant already given a mutable list above, computeIfAbsent
				// finds the existing list; the new-list branch only covers a type with no built-in
				// entry.
				temp.computeIfAbsent(type, k -> new ArrayList<>()).add(extension.getActionClass());
			}
		}

		// Ensure values are unmodifiable
		temp.forEach((k, v) -> temp.compute(k, (key, value) -> Collections.unmodifiableList(value)));

		// The lists were wrapped in place just above; here the map itself is wrapped so no key can
		// be added or replaced.
		SUPPORTED_ACTIONS = Collections.unmodifiableMap(temp);
	}

	/**
	 * Enters the built-in actions into FieldActionRegistry; each call uses outer type 1 and the
	 * decimal string of the type code as key, so EQUALITY_TYPE 0 is registered as "0" and
	 * MESSAGE_TYPE 100 as "100", together with the class's NAME constant.
	 */
	public static void registerActions() {
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, EQUALITY_TYPE + "", EqualityAction.class, EqualityAction.NAME);		
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, INEQUALITY_TYPE + "", InequalityAction.class, InequalityAction.NAME);		
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, LENGTH_TYPE + "", LengthAction.class, LengthAction.NAME);		
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, NAME_TYPE + "", NameAction.class, NameAction.NAME);		
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, TYPE_TYPE + "", TypeAction.class, TypeAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, XPATH_TYPE + "", XPathAction.class, XPathAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, REGEX_TYPE + "", RegexAction.class, RegexAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, MESSAGE_TYPE + "", MessageValidateAction.class, MessageValidateAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, CONTRACT_TYPE + "", ContractValidateAction.class, ContractValidateAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, MESSAGE_TAG_TYPE + "", MessageValidateTagAction.class, MessageValidateTagAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, MESSAGE_FILE_TYPE + "", MessageValidateFileAction.class, MessageValidateFileAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, ELEMENT_TYPE + "", ElementValidateAction.class, ElementValidateAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, SCHEMA_TYPE + "", SchemaAction.class, SchemaAction.NAME);
		// ExpandedFieldEqualityAction is registered under code 7, the same value its getActionType
		// returns.
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, EXPANDED_EQUALITY_TYPE + "", ExpandedFieldEqualityAction.class, ExpandedFieldEqualityAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, NOT_NULL_EQUALITY_TYPE + "", NotNullEqualityAction.class, NotNullEqualityAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, IS_NULL_EQUALITY_TYPE + "", IsNullEqualityAction.class, IsNullEqualityAction.NAME);
		// DoesExistAction is registered under code 10, matching the DOES_EXIST_TYPE its
		// getActionType returns.
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, DOES_EXIST_TYPE + "", DoesExistAction.class, DoesExistAction.NAME);
		FieldActionRegistry.register(VALIDATE_OUTER_TYPE, XSD_TYPE_TYPE + "", XSDTypeAction.class, XSDTypeAction.NAME);
		
	}
}
