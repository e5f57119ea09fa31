/*
 * Schema-applying variant of the node parameter that adds nothing beyond the shared builder
 * options; getThis returns this instance so chained calls keep this type.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

public final class ApplySchemaToNodeParameter extends ApplyToNodeParameter<ApplySchemaToNodeParameter> {
	
	public ApplySchemaToNodeParameter( final SchemaProvider provider, final MessageFieldNodeSettings messageFieldNodeSettings ) {
		super( provider, messageFieldNodeSettings );
	}
	
	@Override
	protected ApplySchemaToNodeParameter getThis() {
		return this;
	}
	
}
