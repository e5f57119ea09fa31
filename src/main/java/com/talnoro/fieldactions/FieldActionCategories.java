/*
 * Static helpers that translate between FieldActionCategory sets and FieldAction outer type codes,
 * including saving and loading a set of ignored categories in a Config. FILTER and VALIDATE share
 * the VALIDATE code, so FILTER is stored under its own key and each key is read back with its own
 * mapping. The two MAP_BACK functions make the same split for single actions.
 */
package com.talnoro.fieldactions;

import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Function;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class FieldActionCategories {

	/**
	 * Unmodifiable set containing categories available to a subscriber
	 */
	public static final Set<FieldActionCategory> SUBSCRIBER_CATEGORIES = Collections.unmodifiableSet(EnumSet.of(FieldActionCategory.FILTER,FieldActionCategory.VALIDATE,FieldActionCategory.STORE));
	/**
	 * Unlike SUBSCRIBER_CATEGORIES, this is a plain mutable EnumSet, so any change made by a
	 * caller is seen by every user.
	 */
	public static final EnumSet<FieldActionCategory> PUBLISHER_CATEGORIES = EnumSet.of(FieldActionCategory.VALUE,FieldActionCategory.VALIDATE,FieldActionCategory.STORE);

	/**
	 * Field categories and the FILTER category are stored under separate keys as comma-separated
	 * outer type codes.
	 */
	private static final String FIELD_ACTION_GROUP_RULE_CACHE_IGNORES = "fieldIgnores";
	private static final String FILTER_ACTION_GROUP_RULE_CACHE_IGNORES = "filterIgnores";


	public static void saveRuleIgnores(final Config config, final Set<FieldActionCategory> flags) {
		// Null or empty input writes nothing, so values already stored under either key stay as
		// they were.
		if(flags == null || flags.isEmpty()) {
			return;
		}

		StringBuilder fieldIgnores = new StringBuilder();
		StringBuilder filterIgnores = new StringBuilder();

		// For EnumSet input {FILTER, VALIDATE, STORE}, fieldIgnores becomes "1,2" and
		// filterIgnores becomes "1".
		for(final FieldActionCategory flag : flags) {
			if (FieldActionCategory.FILTER.equals(flag)) {
				append(filterIgnores, flag);
			} else {
				append(fieldIgnores, flag);
			}
		}

		// A key is set only when it has content, so an empty group never clears an earlier value.
		if (fieldIgnores.length() > 0) {
			config.set(FIELD_ACTION_GROUP_RULE_CACHE_IGNORES, fieldIgnores.toString());
		}

		if (filterIgnores.length() > 0) {
			config.set(FILTER_ACTION_GROUP_RULE_CACHE_IGNORES, filterIgnores.toString());
		}
	}

	private static void append(StringBuilder sb, FieldActionCategory category) {
		if (sb.length() > 0) {
			sb.append(",");
		}

		// Stores the numeric outer type, not the enum name.
		sb.append(category.getOuterType());
	}



	/**
	 * Returns null rather than an empty set when neither key yields codes. Unknown codes are
	 * skipped. For example, "0,2" under fieldIgnores and "1" under filterIgnores load as {FILTER,
	 * VALUE, STORE}.
	 */
	public static Set< FieldActionCategory> loadRuleIgnores(final Config config) {
		int[] ignoredFieldTypes = GeneralUtils.toInts(config.getString(FIELD_ACTION_GROUP_RULE_CACHE_IGNORES));
		boolean doFields = ignoredFieldTypes != null && ignoredFieldTypes.length > 0;

		int[] ignoredFilterTypes = GeneralUtils.toInts(config.getString(FILTER_ACTION_GROUP_RULE_CACHE_IGNORES));
		boolean doFilter = ignoredFilterTypes != null && ignoredFilterTypes.length > 0;

		if (!doFields && !doFilter) {
			return null;
		}

		final EnumSet< FieldActionCategory> toReturn = EnumSet.noneOf(FieldActionCategory.class);
		if (doFields) {
			for (final int type : ignoredFieldTypes) {

				switch(type) {
				case FieldAction.VALIDATE: {
					toReturn.add(FieldActionCategory.VALIDATE);
					break;
				}
				case FieldAction.STORE: {
					toReturn.add(FieldActionCategory.STORE);
					break;
				}
				case FieldAction.VALUE: {
					toReturn.add(FieldActionCategory.VALUE);
					break;
				}

				default:
					break;
				}
			}
		}

		if (doFilter) {
			// Only code 1 maps back, to FILTER. Any other code in the filter list is dropped.
			for (final int type : ignoredFilterTypes) {
				switch(type) {
				case FieldAction.VALIDATE: {
					toReturn.add(FieldActionCategory.FILTER);
					break;
				}

				default:
					break;
				}
			}
		}

		return toReturn;
	}

	/**
	 * Returns null for outer types other than 0, 1 and 2. A VALIDATE-type action always maps to
	 * VALIDATE here, never to FILTER.
	 */
	public static final Function< FieldAction, FieldActionCategory> MAP_BACK_FIELD_ACTIONS = new Function< FieldAction, FieldActionCategory>(){
		@Override
		public  FieldActionCategory apply( FieldAction input) {
			switch (input.getOuterType()) {
			case FieldAction.VALUE:
				return FieldActionCategory.VALUE;
			case FieldAction.STORE:
				return FieldActionCategory.STORE;
			case FieldAction.VALIDATE:
				return FieldActionCategory.VALIDATE;
			default:
				return null;
			}
		}
	};

	/**
	 * Maps only VALIDATE-type actions, to FILTER, and returns null for everything else.
	 */
	public static final Function< FieldAction, FieldActionCategory> MAP_BACK_FILTER_ACTIONS = new Function< FieldAction, FieldActionCategory>(){
		@Override
		public  FieldActionCategory apply( FieldAction input) {
			switch (input.getOuterType()) {
			case FieldAction.VALIDATE:
				return FieldActionCategory.FILTER;
			default:
				return null;
			}
		}
	};
}
