/*
 * Base for message types that picks a default root through a RootSelector, which is
 * FirstRootSelector unless one is supplied, from the schema obtained from StaticSchemaProvider.
 * getCompatibleSchemaSourceId decides whether a schema source id that is already in use fits this
 * type or should be replaced by the type's default id. getSchemaTypes returns null here, so unless
 * a subclass overrides it, only the sub-schema types of the default source can keep the current
 * id.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.messagetype.FirstRootSelector;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypes;
import com.talnoro.schema.StaticSchemaProvider;

public abstract class AbstractMessageType implements MessageType {

	private final RootSelector rootSelector;
	
	public AbstractMessageType(RootSelector rootSelector) {
		// A null selector is rejected at once, so getDefaultRoot never has to check for it.
		if (rootSelector == null) {
			throw new IllegalArgumentException("@rootSelector must be non null.");
		}
		this.rootSelector = rootSelector;
	}
	
	public AbstractMessageType() {
		this(new FirstRootSelector());
	}
	
	/**
	 * Returns the current id when its source's type equals one of getSchemaTypes, or equals the
	 * type of a source registered under that type's text, or is one of the sub-schema types of the
	 * default source's type. Otherwise it returns the default id; a null current id or an unknown
	 * source also gives the default.
	 */
	final protected String getCompatibleSchemaSourceId(final String currentSchemaSourceId, final String defaultSchemaSourceId) {
    	final SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
    	SchemaType schemaType = null;
    	if (currentSchemaSourceId != null) {
    		final SchemaSource schemaSource = schemaProvider.getSource(currentSchemaSourceId);
    		if (schemaSource != null) {
    			schemaType = schemaSource.getType();
    		}
    	}
    	if (schemaType != null) {
    		final SchemaType[] schemaTypes = getSchemaTypes();
    		if (schemaTypes != null) {
	    		for(final SchemaType s : schemaTypes) {
	    			final SchemaSource alternative = schemaProvider.getSource(s.text());
	    			if (schemaType.equals(s) || schemaType.equals(alternative == null ? null : alternative.getType())) {
	    				return currentSchemaSourceId;
	    			}
	    		}
    		}
	    	SchemaType[] subSchemaSourceTypes = null;
    		final SchemaSource defaultSchemaSource = schemaProvider.getSource(defaultSchemaSourceId);
    		if (defaultSchemaSource != null) {
    			subSchemaSourceTypes = SchemaTypes.getSubSchemaTypes(defaultSchemaSource.getType());
    		}
	    	if (subSchemaSourceTypes != null) { 
    			for(final SchemaType subSchemaSourceType : subSchemaSourceTypes) {
    				if (schemaType.equals(subSchemaSourceType)) {
    					return currentSchemaSourceId;
    				}
    			}
    			// The default source has sub-schema types, but none of them matches the current
    			// type.
    			return defaultSchemaSourceId;
	    	}
    	}
    	return defaultSchemaSourceId;
	}
	
    @Override
    public Root getDefaultRoot(String schemaName) {
    	// The schema name is first mapped through getSchema, and the selector then chooses one
    	// root of the resulting schema.
    	return rootSelector.getRoot(StaticSchemaProvider.getSchemaProvider().getSchema(getSchema(schemaName)));
    }

	@Override
	public SchemaType[] getSchemaTypes() {
		return null;
	}
}
