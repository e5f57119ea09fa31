/*
 * Produces a Base64FieldExpander for given properties and a Base64FieldExpanderPropertiesEditor
 * for editing them, returning a new instance on each call.
 */
package com.talnoro.a3.base64;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

/**
 * Creates {@link Base64FieldExpander}s and their associated editors.
 *
 */
public class Base64FieldExpanderFactory extends AbstractFieldExpanderFactory {

	/**
	 * A simple constructor
	 */
	public Base64FieldExpanderFactory() {
	}

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		return new Base64FieldExpanderPropertiesEditor();
	}

	@Override
	public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
		// The expander's constructor normalises these properties in place while building its
		// codec.
		return new Base64FieldExpander(properties);
	}
}
