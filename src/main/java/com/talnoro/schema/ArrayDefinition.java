/*
 * Definition for array types that adds an optional display text to override the type name, copies
 * it in clone and writes it in saveState.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.function.Function;

public class ArrayDefinition extends Definition {
		
    static final String ARRAY_DEFINITION = "arrayDefinition";
	
    static final String OVERRIDING_DISPLAY_TYPE = "displayType";

	/**
	 * Null means no override; it is then neither written by saveState nor given a value by clone.
	 */
	private String m_overridingDisplayText;	
    
	/**
	 * Package-private, so instances come from SchemaElementFactory.
	 */
	ArrayDefinition() {
		// cannot instantiate ArrayDefinition directly. use SchemaElementFactory.
	}
	
	@Override
	public Definition clone() {
		// Each child AssocDef is cloned, so the copy can change its children without affecting
		// this definition. The Annotation is shared, since Annotation is immutable.
		ArrayDefinition def = SchemaElementFactory.createArrayDefinition();
		
		def.setID(getID());
		def.setMaxChild(getMaxChild());
		def.setMetaType(getMetaType());
		def.setMinChild(getMinChild());
		def.setName(getName());
		def.setNamespace(getNamespace());
		def.setNameFixed( isNameFixed() );
		
        for( AssocDef aDef : getChildrenRO() ) {
            aDef = aDef.clone();
            def.addChild( aDef );
        }
        
		if (getAnnotation() != null) {
			def.setAnnotation(getAnnotation());
		}
		def.setOverridingTypeDisplayText( getOverridingTypeDisplayText() );
		
		return def;
	}

	public void setOverridingTypeDisplayText(String overridingDisplayText) {
		this.m_overridingDisplayText = overridingDisplayText;
	}

	public String getOverridingTypeDisplayText() {
		return this.m_overridingDisplayText;
	}
	
	@Override
	protected String getSerialisationName() {
		return ARRAY_DEFINITION;
	}
	
	@Override
	public void saveState(Function<? super String, String> nslookup, Config config) {
		super.saveState(nslookup, config);
		if (m_overridingDisplayText != null) {
            config.set(OVERRIDING_DISPLAY_TYPE, m_overridingDisplayText);
        }
	}
}
