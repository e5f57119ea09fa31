package com.talnoro.schema;

import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.refresh.SchemaRefresh;
import com.talnoro.type.Type;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A provider of functionality to support the bridge between the schema aware client
 * and information available within the schemas for a particular technology.
 * This interface should avoid technology specifics.
 */
public interface SchemaProvider extends SchemaRefresh {
	/**
	 * Adds a schema provider listener to this schema provider.
	 *
	 * @param listener
	 *            The listener to add.
	 */
	void addSchemaProviderListener(SchemaProviderListener listener);
	
	/**
	 * Removes a schema provider listener from this schema provider.
	 *
	 * @param listener
	 *            The listener to remove
	 */
	void removeSchemaProviderListener(SchemaProviderListener listener);
	
	/**
	 * Registers a plugin that adds support for a schema type.
	 */
	void registerSchemaTypePlugin(final SchemaTypePlugin plugin);
	
	
	/**
	 * Adds a schema to the provider cache with a given namespace.
	 * @param namespace the schema namespace
	 * @param schema the object representing the schema.
	 */
	void addSchema(final String namespace, final Schema schema);

	/**
	 * Removes the schema for the given namespace
	 * @param namespace the namespace of the schema to remove.
	 * @return the removed schema
	 */
	Schema removeSchema(String namespace);

	/**
	 * Gets the schema object for the given namespace.
	 *
	 * @param namespace the schema namespace
	 * @return the schema object
	 */
	Schema getSchema(String namespace);
	/**
	 * Gets the schema object for the given namespace, using a specified {@link SchemaWarningHandler} 
	 * to handle any warnings raised during the schema fetch (may be a no-op implementation).
	 *
	 * @param namespace the schema namespace
	 * @param warningHandler A non-null warning handler
	 * @return the schema object
	 */
	Schema getSchema(String namespace, SchemaWarningHandler warningHandler);

	/**
	 * Tests whether the schema specified by the <tt>namespace</tt> is loaded or not. If it isn't this can be a precursor
	 * to asking the {@link #modifyResourceArtefact} method to ensure the schema is loaded.
	 * @param namespace
	 * @return <code>true</code> if the target schema object is cached/loaded, <code>false</code> otherwise. 
	 */
	boolean isSchemaAvailable(String namespace);

	/**
	 * Registers a SchemaSource with this instance. 
	 */
	void addSource(SchemaSource source);

	/**
	 * Removes a registered SchemaSource from this instance.
	 */
	SchemaSource removeSource(String name);

	/**
	 * Returns a registered SchemaSource by name. If found, returns 
	 * that source, otherwise returns null.
	 */
	SchemaSource getSource(final String name);
	
	/**
	 * 
	 * @return a collection of all the registered schema sources.
	 */
	Collection<SchemaSource> getSources();

	/**
	 * Get a Set of registered schema sources of the given type.
	 */
	<T extends SchemaSource> Set<T> getSources(Class<T>type);


	/**
	 * Gets the source of the schema with the given namespace. 
	 * Returns null if no such source is registered.
	 * @param namespace the schema namespace
	 * @return the source object
	 */
	SchemaSource getSourceBySchema(String namespace);

	/**
	 * Returns the namespaces of all the schemas from the source with the given name.
	 * 
	 * @param sourceName
	 * @return a collection of schema namespaces.
	 */
	Collection<String> getSchemasBySource(String sourceName);

	/**
	 * Removes all schemas and sources from the schema provider.
	 */
	void clear();

	/**
	 * @param namespace
	 *            is the URL of the schema.
	 */
	ISchemaRootSelectableFactory getSchemaRootSelectableFactoryBySchema(String namespace);	

	/**
	 * Opens a viewer to the specified schema.
	 * @param namespace the namespace of the schema to view.
	 * @return true if the resource viewer was actually opened, false otherwise.
	 */
	boolean showResourceViewer(String namespace);

	/**
	 * Get a Set of SchemaTypes supported by this provider and the
	 * specified compileTypes. Order should be as specified in
	 * TestWorks.instance().getSchemaTypesByCompileTypes(compileTypes)
	 */
	Set<SchemaType> getSchemaTypesByCompileTypes(Type... compileTypes);
	
	/**
	 * Get the formatter withID, for a particular SchemaType and set of
	 * compileTypes. SchemaTypes are equivalent if they share the same
	 * SchemaTypeDescriptor.
	 */
	String getFormatterIdBySchemaTypeAndCompileTypes(SchemaType schemaType, Type[] compileTypes);
	
	/**
	 * Return default + configured formatters for specified schema type,
	 * ordered as configured.
	 */
	Collection<String> getFormatterIdsBySchemaType(SchemaType schemaType);
	
	/**
	 * Get the SchemaTypeDescriptor for this provider and SchemaType equivalent
	 * to that specified.
	 */
	SchemaTypeDescriptor getSchemaTypeDescriptor(SchemaType schemaType);

	/**
	 * Get a List of schema source ids for a given schema type
	 */
	List<String> getSourceIdsOfSchemaType(SchemaType schemaType);

	/**
	 * Get a list of schema sources for the given type
	 * @param schemaType
	 * @return The list of schema sources or null
	 */
	List<SchemaSource> getSourcesOfSchemaType(SchemaType schemaType);
	
	/**
	 * Get the schema of a particular type, specified by namespace.
	 */
	Schema getSchemaByNamespace(String ns, SchemaType schemaType);
	
	/**
	 * Tells whether schemas of the given type may not be edited.
	 */
	boolean isReadOnly(String schemaType);

	/**
	 * Marks schemas of the given type, from the given source, as read only or not.
	 */
	void setReadOnly(String schemaType, Object schemaSource, boolean b);

	/**
	 * Adds a listener told of schema changes.
	 */
	void addSchemaChangeListener(PropertyChangeListener listener);
	
	void removeSchemaChangeListener(PropertyChangeListener listener);
	
	/**
	 * Maps each content recognition option for the type to a string.
	 */
	Map<IContentRecognition, String> getContentOptionsForType(Type type);

	/**
	 * Find schema types which are junior to given schema type.
	 */
	Collection<SchemaType> getSubSchemaTypes(SchemaType parentType);
}
