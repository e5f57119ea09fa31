/*
 * Categories of field action, each with a localised name and the FieldAction outer type code it
 * covers. FILTER and VALIDATE share the VALIDATE code.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.nls.GHMessages;

public enum FieldActionCategory {
	FILTER(GHMessages.FieldActionCategory_filter, FieldAction.VALIDATE),
	VALUE(GHMessages.FieldActionCategory_value, FieldAction.VALUE),
	VALIDATE(GHMessages.FieldActionCategory_validate, FieldAction.VALIDATE),
	STORE(GHMessages.FieldActionCategory_store, FieldAction.STORE);

	private final String name;
	private final int outerType;

	private FieldActionCategory(final String name, final int type) {
		this.name = name;
		this.outerType = type;
	}

	public String getName() {
		return name;
	}

	public int getOuterType() {
		return outerType;
	}

	/**
	 * Compares outer type codes only, so FILTER and VALIDATE give the same answer for every
	 * action.
	 */
	public boolean isCategoryOf(final FieldAction action) {
		if (getOuterType() == action.getOuterType()) {
			return true;
		}
		return false;
	}
}
