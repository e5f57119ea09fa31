/*
 * Builds, once at class initialization, the predicates that decide which field-action names each
 * native type category allows. A static block collects the display names of every validate
 * extension and groups them by the SupportedActionTypes each one declares. Each predicate then
 * combines fixed allow or deny lists with one rule: an extension name is allowed only for the
 * categories that extension declared. The predicates are handed to NativeTypes constants and their
 * aliases, and because they capture lists built here, extensions returned by later getExtensions
 * calls are not seen.
 */
package com.talnoro.type;

import com.talnoro.fieldactions.FieldActionExtension;
import com.talnoro.fieldactions.FieldActionExtensions;
import com.talnoro.fieldactions.FieldActionValidateExtension;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.length.LengthAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.schema.SchemaAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.validate.xpath.XPathAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class SupportedFieldActions {
	static final Predicate<String> DEFAULT_SCALAR;
	static final Predicate<String> BOOLEAN;
	static final Predicate<String> CHAR;
	static final Predicate<String> OBJECT;
	static final Predicate<String> JAVA_OBJECT;
	static final Predicate<String> INTEGER;
	static final Predicate<String> DATETIME;
	static final Predicate<String> BYTE_ARRAY;
	static final Predicate<String> MESSAGE;

	/**
	 * Categories that validate extensions declare support for. JAVA feeds JAVA_OBJECT and
	 * DATE_TIME feeds DATETIME; DEFAULT_SCALAR has no category.
	 */
	public enum SupportedActionTypes {
		BOOLEAN,
		MESSAGE,
		CHAR,
		OBJECT,
		JAVA,
		INTEGER,
		DATE_TIME,
		BYTE_ARRAY
	}

	static {
		Map<SupportedActionTypes, List<String>> extensionsByType = new EnumMap<SupportedActionTypes, List<String>>(SupportedActionTypes.class);
		Set<String> extensionsNames = new HashSet<String>();
		for (FieldActionExtension extension : FieldActionExtensions.getExtensions()) {
			if (extension instanceof FieldActionValidateExtension) {
				// An extension declaring several categories adds its name to each list. Its name
				// also enters extensionsNames, which later removes it from every category it did
				// not declare.
				for (SupportedActionTypes type : ((FieldActionValidateExtension) extension).getSupportedDataTypes()) {
					String name = extension.getDisplayName();
					extensionsByType.computeIfAbsent(type, key -> new ArrayList<String>()).add(name);
					extensionsNames.add(name);
				}
			}
		}
		
		List<String> baseMessageActions = ImmutableList.of(MessageTagAction.NAME, MessageChildrenAction.NAME, MessageValidateAction.NAME, ElementValidateAction.NAME,
				MessageValidateTagAction.NAME);
		
		// DEFAULT_SCALAR: all standard scalar types, such as: XML
		Predicate<String> defaultScalar = notOneOf(baseMessageActions);
		// This predicate alone does not exclude extension names, so every validate extension
		// passes it, and any type using DEFAULT_SCALAR directly offers them all.
		DEFAULT_SCALAR = defaultScalar;
		
		// BOOLEAN
		Predicate<String> boolTmp = defaultScalar.and(notOneOf(SchemaAction.NAME, XPathAction.NAME, LengthAction.NAME, RegexAction.NAME, "Regular Expression")).and(notOneOf(extensionsNames)); //$NON-NLS-1$
		boolTmp = orNonNull(boolTmp, extensionsByType.get(SupportedActionTypes.BOOLEAN));
		BOOLEAN = boolTmp;
		
		// MESSAGE
		Predicate<String> messageTmp = oneOf(baseMessageActions).or(oneOf(NameAction.NAME, TypeAction.NAME, "Copy", "Copy Type", NotNullEqualityAction.NAME,  //$NON-NLS-1$ //$NON-NLS-2$
				IsNullEqualityAction.NAME, NullValueAction.NAME)).and(notOneOf(extensionsNames)); 
		messageTmp = orNonNull(messageTmp, extensionsByType.get(SupportedActionTypes.MESSAGE));
		MESSAGE = messageTmp;
		
		// CHAR
		Predicate<String> charTmp = defaultScalar.and(notOneOf(RegexAction.NAME, "Regular Expression", SchemaAction.NAME, XPathAction.NAME)) //$NON-NLS-1$
				.and(notOneOf(extensionsNames)); 
		charTmp = orNonNull(charTmp, extensionsByType.get(SupportedActionTypes.CHAR));
		CHAR = charTmp;
		
		// OBJECT
		Predicate<String> objectTmp = defaultScalar.and(notOneOf(SchemaAction.NAME, XPathAction.NAME, RegexAction.NAME, LengthAction.NAME, "Regular Expression")) //$NON-NLS-1$
				.and(notOneOf(extensionsNames));
		objectTmp = orNonNull(objectTmp, extensionsByType.get(SupportedActionTypes.OBJECT));
		OBJECT = objectTmp;
		
		// JAVA
		Predicate<String> jaavOpbjectTmp = defaultScalar.and(notOneOf(SchemaAction.NAME, XPathAction.NAME, RegexAction.NAME, LengthAction.NAME, "Regular Expression")) //$NON-NLS-1$
				.and(notOneOf(extensionsNames)); 
		jaavOpbjectTmp = orNonNull(jaavOpbjectTmp, extensionsByType.get(SupportedActionTypes.JAVA));
		JAVA_OBJECT = jaavOpbjectTmp;
		
		// INTEGER
		Predicate<String> intTmp = defaultScalar.and(notOneOf(SchemaAction.NAME, XPathAction.NAME)).and(notOneOf(extensionsNames));
		intTmp = orNonNull(intTmp, extensionsByType.get(SupportedActionTypes.INTEGER));
		INTEGER = intTmp;
		
		// DATETIME
		Predicate<String> dateTmp = defaultScalar.and(notOneOf(SchemaAction.NAME, XPathAction.NAME, LengthAction.NAME)).and(notOneOf(extensionsNames));
		dateTmp = orNonNull(dateTmp, extensionsByType.get(SupportedActionTypes.DATE_TIME));
		DATETIME = dateTmp;
		
		// BYTE_ARRAY
		Predicate<String> bytesTmp = defaultScalar.and(notOneOf(SchemaAction.NAME, XPathAction.NAME)).and(notOneOf(extensionsNames));
		bytesTmp = orNonNull(bytesTmp, extensionsByType.get(SupportedActionTypes.BYTE_ARRAY));
		BYTE_ARRAY = bytesTmp;
		
	}

	private SupportedFieldActions() {
		// no initialise
	}
	
	/**
	 * EnumMap.get returns null when no extension declared the category, and the predicate is then
	 * returned unchanged.
	 */
	private static Predicate<String> orNonNull(Predicate<String> pred, Collection<String> actionNames) {
		if (actionNames != null) {
			return pred.or(oneOf(actionNames));
		}
		return pred;
	}

	private static Predicate<String> oneOf(String... actionNames) {
		return oneOf(Arrays.asList(actionNames));
	}
	
	/**
	 * The predicate keeps the collection itself and tests with contains, so lookups against
	 * extensionsNames use the HashSet while the others scan lists.
	 */
	private static Predicate<String> oneOf(Collection<String> actionNames) {
		return actionNames::contains;
	}
	
	private static Predicate<String> notOneOf(String... actionNames) {
		return oneOf(actionNames).negate();
	}
	
	private static Predicate<String> notOneOf(Collection<String> actionNames) {
		return oneOf(actionNames).negate();
	}

}
