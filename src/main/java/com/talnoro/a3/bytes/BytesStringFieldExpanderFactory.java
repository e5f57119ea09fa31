/*
 * Gives the host hex-string field expanders bound to the given properties. For editing those
 * properties it uses the same editor as the byte-array expander, so there is no separate
 * hex-string editor.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

public class BytesStringFieldExpanderFactory extends AbstractFieldExpanderFactory {
    @Override
    public IFieldExpanderPropertiesEditor createEditor() {
        return new ByteArrayFieldExpanderPropertiesEditor();
    }

	@Override
	public IFieldExpander createFieldExpanderInstance(final FieldExpanderProperties properties) {
		return new BytesStringFieldExpander(properties);
	}
}
