/*
 * Base for fluent parameter objects used when applying a schema or formatter to a node. Each
 * setter records a choice and returns getThis, letting subclasses keep their own type through the
 * chain. State covers schema selection, schema properties and listener, error handling,
 * preview-only mode and how existing node data is treated.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageEditorUtils.DataOption;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils.ApplyToNodeErrorHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils.GUIApplyToNodeErrorHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils.NullApplyToNodeErrorHandler;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.Component;

public abstract class ApplyToNodeParameter<T> implements Cloneable {

	private final MessageFieldNodeSettings messageFieldNodeSettings;
	private SchemaProvider provider = null;
	private String schemaName = null;
	private String rootID = null;

	private SchemaPropertyListener listener = null;
	private SchemaProperties schemaProperties = null;
	/**
	 * Three-way option: RETAIN by default, PROMPT via promptToRetainData, OVERWRITE via erase; the
	 * two query methods each test one value, so OVERWRITE makes both return false.
	 */
	private DataOption existingData = DataOption.RETAIN;

	/**
	 * Never null, because errorHandler replaces null with the null-object handler.
	 */
	private ApplyToNodeErrorHandler errorHandler = NullApplyToNodeErrorHandler.INSTANCE;

	public ApplyToNodeParameter( final SchemaProvider provider, final MessageFieldNodeSettings messageFieldNodeSettings ) {
		this.provider = provider;
		this.messageFieldNodeSettings = messageFieldNodeSettings;
	}
	
	private boolean previewSchemaOnly = false;
	public T previewSchemaOnly() {
		previewSchemaOnly = true;
		return getThis();
	}
	
	public boolean isPreviewSchemaOnly() {
		return previewSchemaOnly;
	}
	
	@Override
	public ApplyToNodeParameter<?> clone() {
		try {
			// Shallow copy; the failure branch cannot occur since this class implements Cloneable,
			// hence the AssertionError.
			return (ApplyToNodeParameter<?>)super.clone();
		} catch( final CloneNotSupportedException e ){
			throw new AssertionError( e );
		}
	}
	
	protected abstract T getThis();

	private Component component;
	
	public Component getComponent() {
		return component;
	}
	
	public ApplyToNodeErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public T withErrorsShown( final Component owner ) {
		// A null owner yields a null handler, which errorHandler turns into the null-object
		// handler; the owner is stored as the component either way.
		this.errorHandler( owner != null ? new GUIApplyToNodeErrorHandler( owner ) : null );
		this.component = owner;
		return getThis();
	}

	public T errorHandler( ApplyToNodeErrorHandler errorHandler ) {
		if( errorHandler == null ) {
			errorHandler = NullApplyToNodeErrorHandler.INSTANCE;
		}
		this.errorHandler = errorHandler;
		
		return getThis();
	}

	/**
	 * Sets schema and root together; passing nulls clears both.
	 */
	public final T schema( final String schemaName, final String rootID ) {
		this.schemaName = schemaName;
		this.rootID = rootID;

		return getThis();
	}

	public final T with( final SchemaProperties schemaProperties, final SchemaPropertyListener listener ) {
		this.schemaProperties = schemaProperties;
		this.listener = listener;

		return getThis();
	}
	
	public SchemaPropertyListener getSchemaPropertyListener() {
		return listener;
	}
	
	public SchemaProperties getSchemaProperties() {
		return schemaProperties;
	}
	
	public SchemaProvider getSchemaProvider() {
		return provider;
	}
	
	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return messageFieldNodeSettings;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	
	/**
	 * Resolved on each call from the provider with the current schema name, so the provider must
	 * be non-null.
	 */
	public Schema getSchema() {
		return getSchemaProvider().getSchema( getSchemaName() );
	}
	
	public String getRootID() {
		return rootID;
	}
	
	public T promptToRetainData() {
		existingData = DataOption.PROMPT;
		return getThis();
	}
	
	public boolean isPromptToRetainData() {
		boolean prompt = false;
		if( existingData == DataOption.PROMPT ) {
			prompt = true;
		}
		return prompt;
	}
	
	public T erase() {
		existingData = DataOption.OVERWRITE;
		return getThis();
	}
	
	public boolean isRetainData() {
		boolean retain = false;
		if( existingData == DataOption.RETAIN ) {
			retain = true;
		}
		
		return retain;
	}

}
