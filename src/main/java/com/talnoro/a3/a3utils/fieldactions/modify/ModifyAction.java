/*
 * Defines the integer type codes for value-modifying field actions, groups action classes into
 * lists by kind of field, and registers each action class with FieldActionRegistry. Every
 * registration uses VALUE_TYPE as the outer type and pairs an inner code with the class and its
 * display name. The class holds only static members and cannot be instantiated.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.a3utils.fieldactions.FieldActionRegistry;
import com.talnoro.a3.a3utils.fieldactions.modify.decrement.DecrementAction;
import com.talnoro.a3.a3utils.fieldactions.modify.file.FileAction;
import com.talnoro.a3.a3utils.fieldactions.modify.increment.IncrementAction;
import com.talnoro.a3.a3utils.fieldactions.modify.list.ListAction;
import com.talnoro.a3.a3utils.fieldactions.modify.messageChildrenAction.MessageChildrenAction;
import com.talnoro.a3.a3utils.fieldactions.modify.messageTag.MessageTagAction;
import com.talnoro.a3.a3utils.fieldactions.modify.nullvalue.NullValueAction;
import com.talnoro.a3.a3utils.fieldactions.modify.value.ValueAction;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.schema.dataMasking.fieldActions.AutoValueCreationFieldAction;
import com.talnoro.schema.dataMasking.fieldActions.DataSourceSubstitutionFieldAction;
import com.talnoro.schema.dataMasking.fieldActions.FixedValueSubstitutionFieldAction;

import java.util.List;

public class ModifyAction {
	
	/**
	 * Inner type codes. 0 to 9 cover the basic modify actions, and each action class returns its
	 * own code from getActionType, as RegexTransformAction does with 7 and ReplaceValueAction with
	 * 6.
	 */
	public static final int VALUE_TYPE				= 0;
	public static final int	DECREMENT_TYPE			= 1;
	public static final int	INCREMENT_TYPE			= 2;
	public static final int	LIST_TYPE				= 3;
	public static final int EXPANDED_VALUE_TYPE		= 4;
	public static final int NULL_VALUE_TYPE			= 5;
	public static final int REPLACE_VALUE_TYPE		= 6;
	public static final int REGEX_TRANSFORM_TYPE	= 7;
	public static final int FUNCTION_TYPE			= 8;
	public static final int FILE_TYPE				= 9;
	
	/**
	 * Message-level codes start at 100 and data masking codes at 200, which keeps them apart from
	 * the 0 to 9 range.
	 */
	public static final int TAG_MESSAGE_TYPE		= 101;

	public static final int MESSAGE_CHILDREN_TYPE	= 100;
	
	public static final int FIXED_VALUE_SUBSTITUTION_TYPE = 200;
	public static final int DATA_SOURCE_SUBSTITUTION_TYPE = 201;
	public static final int AUTOMATIC_VALUE_CREATION_TYPE = 202;
	
	/**
	 * Allowed action classes per kind of field: primitive fields also list plain String, XML
	 * fields list only ExpandedValueAction, and message fields list the children, tag and null
	 * value actions.
	 */
	public static final List<Class<?>> VALUE_TYPES_PRIMITIVE = FieldActionUtils.getAsUnModList(ValueAction.class, FileAction.class, FunctionAction.class, DecrementAction.class, IncrementAction.class, ListAction.class, NullValueAction.class, String.class);
	public static final List<Class<?>> VALUE_TYPES_XML = FieldActionUtils.getAsUnModList(ExpandedValueAction.class);
	public static final List<Class<?>> VALUE_TYPES_MESSAGE = FieldActionUtils.getAsUnModList(MessageChildrenAction.class, MessageTagAction.class, NullValueAction.class);

	public static void registerActions() {
		// Each call pairs VALUE_TYPE as the outer type with an inner code, the implementing class
		// and a display name taken from that class's constant.
		FieldActionRegistry.register(VALUE_TYPE, VALUE_TYPE, ValueAction.class, ValueAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, FILE_TYPE, FileAction.class, FileAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, DECREMENT_TYPE, DecrementAction.class, DecrementAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, INCREMENT_TYPE, IncrementAction.class, IncrementAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, LIST_TYPE, ListAction.class, ListAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, MESSAGE_CHILDREN_TYPE, MessageChildrenAction.class, MessageChildrenAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, TAG_MESSAGE_TYPE, MessageTagAction.class, MessageTagAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, EXPANDED_VALUE_TYPE, ExpandedValueAction.class, ExpandedValueAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, NULL_VALUE_TYPE, NullValueAction.class, NullValueAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, REPLACE_VALUE_TYPE, ReplaceValueAction.class, ReplaceValueAction.NAME);
		FieldActionRegistry.register(VALUE_TYPE, REGEX_TRANSFORM_TYPE, RegexTransformAction.class, RegexTransformAction.REGEX_TRANSFORM_STRING);
		
		// The three data masking actions are registered with a null display name.
		FieldActionRegistry.register(VALUE_TYPE, FIXED_VALUE_SUBSTITUTION_TYPE, FixedValueSubstitutionFieldAction.class, null);
		FieldActionRegistry.register(VALUE_TYPE, DATA_SOURCE_SUBSTITUTION_TYPE, DataSourceSubstitutionFieldAction.class, null);
		FieldActionRegistry.register(VALUE_TYPE, AUTOMATIC_VALUE_CREATION_TYPE, AutoValueCreationFieldAction.class, null);
	}
	
	/**
	 * The constructor is private because the class only holds constants and the static
	 * registerActions.
	 */
	private ModifyAction() {};
}
