/*
 * Fluent parameter object describing how to apply a node formatter to a message field node:
 * formatter ID, schema and root, tag store, expander properties, processor configuration and
 * expand hints. Callers chain the setters, then read back getExpandSettings or
 * getOrCreateFieldExpanderProperties when performing the expansion. The latter lazily builds
 * expander properties from the formatter's expander ID and stamps the chosen schema and root onto
 * them.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class ApplyFormatterToNodeParameter extends ApplyToNodeParameter<ApplyFormatterToNodeParameter> implements Cloneable {
	
	private final String nodeFormatterID;
	private TagDataStore tagDataStore;
	private FieldExpanderProperties fieldExpanderProperties;
	private INodeProcessorConfiguration nodeProcessorConfig;
	
	/**
	 * Composes two consumers while tolerating a missing first one, so the first registered
	 * decorator needs no special case.
	 */
	private static <T, U> BiConsumer<T, U> andThen( BiConsumer<T, U> before, BiConsumer<T, U> after ) {
		return before == null ? after : before.andThen( after );
	}
	
	public ApplyFormatterToNodeParameter( final String nodeFormatterID, final SchemaProvider provider, final MessageFieldNodeSettings messageFieldNodeSettings ) {
		super( provider, messageFieldNodeSettings );
		this.nodeFormatterID = nodeFormatterID;
	}
	
	@Override
	public ApplyFormatterToNodeParameter clone() {
		// Object.clone copies fields by reference; expander properties and processor configuration
		// are then duplicated so changes on the clone do not reach this instance, while the tag
		// store, hint function and decorator stay shared.
		final ApplyFormatterToNodeParameter clone = (ApplyFormatterToNodeParameter)super.clone();
		if( this.fieldExpanderProperties != null ) {
			clone.fieldExpanderProperties = new FieldExpanderProperties( this.fieldExpanderProperties );
		}
		if( this.nodeProcessorConfig != null ) {
			clone.nodeProcessorConfig = this.nodeProcessorConfig.createCopy();
		}
		return clone;
	}
	
	public ApplyFormatterToNodeParameter tags( final TagDataStore tagDataStore ) {
		this.tagDataStore = tagDataStore;
		return this;
	}
	
	/**
	 * Null asks the user whether to keep data, false switches to overwriting, and true leaves the
	 * current data option untouched (retain unless changed earlier).
	 */
	public ApplyFormatterToNodeParameter retainData(final Boolean forceRetainData) {
		if( forceRetainData != null ) {
			if( forceRetainData == false ) {
				erase();
			}
		} else {
			promptToRetainData();
		}
		
		return getThis();
	}
	
	private boolean recursivelyExpandContents = false;
	public ApplyFormatterToNodeParameter recursivelyExpandContents() {
		this.recursivelyExpandContents = true;
		return this;
	}
	
	public ApplyFormatterToNodeParameter fieldExpanderProperties( final FieldExpanderProperties props, final INodeProcessorConfiguration nodeProcessorConfig ) {
		this.fieldExpanderProperties = props;
		this.nodeProcessorConfig = nodeProcessorConfig;
		return this;
	}
	
	private Function<? super IFieldExpander, ExpanderHint> expanderHint;
	public ApplyFormatterToNodeParameter expanderHint(Function<? super IFieldExpander, ExpanderHint> expanderHint ) {
		this.expanderHint = expanderHint;
		return this;
	}
	
	private BiConsumer<FieldExpanderProperties, INodeProcessorConfiguration> decoratorNodeFormatter;
	/**
	 * Each non-null decorator is appended after those already registered, so they run in
	 * registration order; null is ignored.
	 */
	public ApplyFormatterToNodeParameter fieldExpanderProperties( final BiConsumer<FieldExpanderProperties, INodeProcessorConfiguration> d ) {
		if( d != null ) {
			decoratorNodeFormatter = andThen( decoratorNodeFormatter, d );
		}
		return this;
	}
	
	public TagDataStore getTagDataStore() {
		return this.tagDataStore;
	}
	
	public String getNodeFormatterID() {
		return nodeFormatterID;
	}
	
	public boolean isRecursivelyExpandContents() {
		return recursivelyExpandContents;
	}
	
	public FieldExpanderProperties getFieldExpanderProperties() {
		return fieldExpanderProperties;
	}
	
	/**
	 * Each call builds new settings with a fresh context map and node processing turned on; the
	 * hint is computed from the given expander only when a hint function was set.
	 */
	public ExpandSettings getExpandSettings( IFieldExpander expander, MessageFieldNode header ) {
		final ExpandSettings expandSettings = new ExpandSettings( 
				false, 
				getMessageFieldNodeSettings(), 
				getTagDataStore())
				.context( new ObservableMap() )
				.processNodes()
				.header( header );
		if( expanderHint != null ) {
			expandSettings.expanderHint( expanderHint.apply( expander ) );
		}
		return expandSettings;
	}
	
	@Override
	protected ApplyFormatterToNodeParameter getThis() {
		return this;
	}

	public INodeProcessorConfiguration getNodeProcessorConfiguration() {
		return nodeProcessorConfig;
	}

	public Root getRoot() {
		final Schema s = getSchema();
		
		// Returns null when the provider has no schema for the current name; otherwise the roots
		// are treated as map children and looked up by root ID.
		return s == null ? null : (Root) ((MapChildren) s.getRoots()).getChild( getRootID() );
	}

	public FieldExpanderProperties getOrCreateFieldExpanderProperties() {
		FieldExpanderProperties props = getFieldExpanderProperties();
		// With no stored properties, new ones are built for the expander tied to this formatter;
		// they are stored back only when a decorator exists, so without one each call creates a
		// fresh object.
		if( props == null ) {
			final String fieldExpanderID = NodeFormatterManager.getInstance().getFieldExpanderID( getNodeFormatterID() );
			props = FieldExpanderManager.getInstance().createProperties( getSchemaProvider(), fieldExpanderID );
			if( decoratorNodeFormatter != null ) {
				final INodeProcessorConfiguration processor = getNodeProcessorConfiguration();
				decoratorNodeFormatter.accept( props, processor );
				fieldExpanderProperties( props, processor );
			}
		}
		if( getSchemaName() != null ) {
			props.setSchemaName( getSchemaName() );
		}
		// Root ID is always written, even when null, whereas schema name is written only when set,
		// so a name already on supplied properties survives.
		props.setRoot( getRootID() );
		return props;
	}

}
