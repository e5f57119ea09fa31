/*
 * Base for the masking actions. getFieldValue reads the VALUE attribute and falls back to
 * EXPRESSION when VALUE is null, and applyMask writes one mask into both attributes so they stay
 * equal. No provider key and no integrity properties are reported unless a subclass overrides
 * these methods.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;

abstract class AbstractDataMaskFieldAction<T extends IntegrityProperties> extends AbstractFieldAction implements DataMaskFieldAction<T> {
	static String getFieldValue(FieldActionObject fao) {
		String key = (String)fao.getAttribute(FieldActionObjectAttribute.VALUE);
		if (key == null) {
			key = (String)fao.getAttribute(FieldActionObjectAttribute.EXPRESSION);
		}

		return key;
	}

	void applyMask(String maskValue, FieldActionObject sourceObject) {
		sourceObject.setAttribute(FieldActionObjectAttribute.EXPRESSION, maskValue);
		sourceObject.setAttribute(FieldActionObjectAttribute.VALUE, maskValue);
	}

	@Override
	public String getValueProviderKey() {
		return null;
	}

	@Override
	public T getIntegrityProperties() {
		return null;
	}
}
