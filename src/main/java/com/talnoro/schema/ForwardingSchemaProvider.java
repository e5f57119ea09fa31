/*
 * Implements SchemaProvider by passing every call to the provider that delegate() returns;
 * subclasses supply that provider, and this class keeps no state of its own. delegate() is called
 * again for each method, so a subclass can switch targets between calls. The one method that does
 * not forward is the single-argument getSchema, which is final and routes through getSchema(name,
 * null), so overriding the two-argument form also changes lookups by name alone.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.refresh.GlobalRefreshState;
import com.talnoro.type.Type;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ForwardingSchemaProvider implements SchemaProvider {

	/**
	 * Evaluated once for each forwarded call; it must not return null, or every method throws
	 * NullPointerException.
	 */
	protected abstract SchemaProvider delegate();

	@Override
	public void addSchemaProviderListener(SchemaProviderListener l) {
		// Listeners are registered on the current delegate, so after a switch to another delegate,
		// earlier listeners are not attached to the new one.
		delegate().addSchemaProviderListener(l);
	}

	@Override
	public void removeSchemaProviderListener(SchemaProviderListener l) {
		delegate().removeSchemaProviderListener(l);
	}

	@Override
	public void registerSchemaTypePlugin(SchemaTypePlugin plugin) {
		delegate().registerSchemaTypePlugin(plugin);
	}

	/**
	 * Schemas are added under a source id but removed and looked up by schema name; the delegate
	 * keeps that mapping.
	 */
	@Override
	public void addSchema(String sourceId, Schema schema) {
		delegate().addSchema(sourceId, schema);
	}

	@Override
	public Schema removeSchema(String schemaName) {
		return delegate().removeSchema(schemaName);
	}

	/**
	 * Being final, it cannot bypass the two-argument overload; the null handler is passed on as it
	 * is.
	 */
	@Override
	public final Schema getSchema(String schemaName) {
		return getSchema(schemaName, null);
	}

	/**
	 * The single override point for schema lookups, because getSchema(name) also arrives here.
	 */
	@Override
	public Schema getSchema(String schemaName, SchemaWarningHandler handler) {
		return delegate().getSchema(schemaName, handler);
	}

	@Override
	public boolean isSchemaAvailable(String schemaName) {
		return delegate().isSchemaAvailable(schemaName);
	}

	@Override
	public void addSource(SchemaSource source) {
		delegate().addSource(source);
	}

	@Override
	public SchemaSource removeSource(String sourceId) {
		return delegate().removeSource(sourceId);
	}

	@Override
	public SchemaSource getSource(String sourceId) {
		return delegate().getSource(sourceId);
	}

	@Override
	public Collection<SchemaSource> getSources() {
		return delegate().getSources();
	}

	@Override
	public <T extends SchemaSource> Set<T> getSources(Class<T> type) {
		return delegate().getSources(type);
	}

	/**
	 * Maps from a schema name to its source, while getSchemasBySource below goes the other way;
	 * both answers come from the delegate.
	 */
	@Override
	public SchemaSource getSourceBySchema(String schemaName) {
		return delegate().getSourceBySchema(schemaName);
	}

	@Override
	public Collection<String> getSchemasBySource(String sourceId) {
		return delegate().getSchemasBySource(sourceId);
	}

	@Override
	public void clear() {
		delegate().clear();
	}

	@Override
	public ISchemaRootSelectableFactory getSchemaRootSelectableFactoryBySchema(String schemaName) {
		return delegate().getSchemaRootSelectableFactoryBySchema(schemaName);
	}

	@Override
	public boolean showResourceViewer(String sourceId) {
		return delegate().showResourceViewer(sourceId);
	}

	/**
	 * The varargs array is passed on unchanged, so a call with no arguments hands an empty array
	 * to the delegate.
	 */
	@Override
	public Set<SchemaType> getSchemaTypesByCompileTypes(Type... requestedCompileTypes) {
		return delegate().getSchemaTypesByCompileTypes(requestedCompileTypes);
	}

	@Override
	public String getFormatterIdBySchemaTypeAndCompileTypes(SchemaType schemaSourceType, Type[] validCompileTypes) {
		return delegate().getFormatterIdBySchemaTypeAndCompileTypes(schemaSourceType, validCompileTypes);
	}

	@Override
	public Collection<String> getFormatterIdsBySchemaType(SchemaType schemaSourceType) {
		return delegate().getFormatterIdsBySchemaType(schemaSourceType);
	}

	@Override
	public List<String> getSourceIdsOfSchemaType(SchemaType schemaSourceType) {
		return delegate().getSourceIdsOfSchemaType(schemaSourceType);
	}

	@Override
	public List<SchemaSource> getSourcesOfSchemaType(SchemaType schemaSourceType) {
		return delegate().getSourcesOfSchemaType(schemaSourceType);
	}

	@Override
	public Schema getSchemaByNamespace(String namespace, SchemaType sourceType) {
		return delegate().getSchemaByNamespace(namespace, sourceType);
	}

	/**
	 * Refresh state belongs to the delegate, so it changes when a subclass switches delegates.
	 */
	@Override
	public GlobalRefreshState getRefreshState() {
		return delegate().getRefreshState();
	}

	@Override
	public boolean isReadOnly(String schemaName) {
		return delegate().isReadOnly(schemaName);
	}

	/**
	 * The owner and state go to the delegate untouched; read-only tracking lives there, not here.
	 */
	@Override
	public void setReadOnly(String schemaName, Object owner, boolean state) {
		delegate().setReadOnly(schemaName, owner, state);
	}

	@Override
	public void addSchemaChangeListener(PropertyChangeListener listener) {
		delegate().addSchemaChangeListener(listener);
	}

	@Override
	public void removeSchemaChangeListener(PropertyChangeListener listener) {
		delegate().removeSchemaChangeListener(listener);
	}

	@Override
	public SchemaTypeDescriptor getSchemaTypeDescriptor(SchemaType schemaSourceType) {
		return delegate().getSchemaTypeDescriptor(schemaSourceType);
	}

	@Override
	public Map<IContentRecognition, String> getContentOptionsForType(Type type) {
		return delegate().getContentOptionsForType(type);
	}

	@Override
	public Collection<SchemaType> getSubSchemaTypes(SchemaType schemaType) {
		return delegate().getSubSchemaTypes(schemaType);
	}
}
