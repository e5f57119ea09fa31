/*
 * Keeps schemas and their sources in a SchemaRegistry and answers lookups for schemas, sources,
 * schema types and node formatter ids. Each plugin passed to registerSchemaTypePlugin fills three
 * maps keyed by its source type: the plugin itself, its entry in the child set of its super type,
 * and its root selector factory. The type and formatter queries combine those maps with formatter
 * ids from NodeFormatterManager. A schema that is not in memory is loaded by getSchema, which runs
 * a SchemaRefreshJob under this object's monitor and then reads the registry again. Provider
 * listeners hear only about added sources, while the constructor tells the node formatter bridge
 * about every rebuilt schema.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.refresh.GlobalRefreshState;
import com.talnoro.schema.refresh.SchemaRefreshJob;
import com.talnoro.schema.roots.DefaultSchemaRootSelectableFactory;
import com.talnoro.schema.roots.MultipleRootSelectableFactory;
import com.talnoro.type.Type;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class DefaultSchemaProvider implements SchemaProvider {

	private static final Logger LOGGER = Logger.getLogger(DefaultSchemaProvider.class.getName());

	/**
	 * Built with this provider; getRefreshState hands out this single instance.
	 */
	private final GlobalRefreshState m_refreshState = new GlobalRefreshState(this);
	private final SchemaRegistry m_schemas = new SchemaRegistry();
	/**
	 * One plugin per source type; registering a second plugin for the same type replaces the first
	 * in this map and in m_sourceRootSelectors.
	 */
	private final Map<SchemaType, SchemaTypePlugin > m_sourceTypePlugins = new HashMap<SchemaType, SchemaTypePlugin >();
	/**
	 * Maps a super type to the source types of the plugins that name it as their super type; holds
	 * only that one level.
	 */
	private final Map<SchemaType, Set< SchemaType >> m_childTypes = new HashMap<SchemaType, Set< SchemaType >>();
	private final Map<SchemaType, ISchemaRootSelectableFactory > m_sourceRootSelectors = new HashMap<SchemaType, ISchemaRootSelectableFactory >();
	
	/**
	 * Copy-on-write, so fireSchemaProviderEvent loops over a snapshot and a listener may add or
	 * remove listeners while it is being notified.
	 */
	private final List<SchemaProviderListener> m_listeners = new CopyOnWriteArrayList<SchemaProviderListener>();
	
	public DefaultSchemaProvider() {
		// Installed on the registry, so every schema change event passes its property name to the
		// bridge's schemaRebuilt.
		addSchemaChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				NodeFormatterManager.getInstance().getSchemaRegistryBridge().schemaRebuilt(evt.getPropertyName());
			}
		});
	}
	
	@Override
	public void addSchemaProviderListener(SchemaProviderListener l) {
		m_listeners.add(l);
	}
	
	@Override
	public void removeSchemaProviderListener(SchemaProviderListener l) {
		m_listeners.remove(l);
	}
	
	
	@Override
	public void registerSchemaTypePlugin(final SchemaTypePlugin plugin) {
		m_sourceTypePlugins.put( plugin.getSourceType(), plugin );
		SchemaType parent = plugin.getSuperType();
		if ( parent != null ) {
			Set<SchemaType> children = m_childTypes.get( parent );
			if ( children == null ) {
				// The assignment inside put creates the set and stores it in one step, so the add
				// below always has a set.
				m_childTypes.put( parent, children = new HashSet<SchemaType>() );
			}
			children.add( plugin.getSourceType() );
		}
		m_sourceRootSelectors.put( plugin.getSourceType(), plugin.getFactory() );
	}
	
	@Override
	public void addSchema(final String sourceId, final Schema schema) {
		getSchemaRegistry().addSchema(sourceId, schema);
	}

	@Override
	public Schema removeSchema(final String schemaName) {
		return getSchemaRegistry().removeSchema(schemaName);
		
	}

	@Override
	public final Schema getSchema(final String schemaName) {
		return getSchema(schemaName, null);
	}
	
	@Override
	public Schema getSchema(final String schemaName, final SchemaWarningHandler handler) {
		// A null name returns null before the registry is touched.
		if ( schemaName == null ) {
			return null;
		}
		
		Schema schema = getSchemaRegistry().getSchema(schemaName);
		if ( schema == null ) {
			try {
	
				// The lock stops two threads that both miss the same schema from each starting a
				// refresh. The availability check is repeated inside the lock because another
				// thread may have loaded the schema while this one waited.
				synchronized ( this ) {
					if ( ! getSchemaRegistry().isSchemaAvailable(schemaName) ) {
						final SchemaRefreshJob.Builder builder = new SchemaRefreshJob.Builder(this);
		
						// The builder rejects schema names it cannot handle
						try {
							builder.schemaName(schemaName);
						} catch (IllegalArgumentException e) {
							return null;
						}
						builder.handler(handler);
						
						// Whatever the job stores in the registry is what the read after this
						// block returns.
						builder.execute();
					}
				}
			} catch (final Exception ex) {
				// Failures are logged; the registry is consulted again below
				LOGGER.log(Level.WARNING, "Could not fetch schema " + schemaName, ex);
			}
			
			// Still null when the job failed or did not store a schema under this name.
			return getSchemaRegistry().getSchema(schemaName);
		} else {
			return schema;
		}
	}
	
	@Override
	public boolean isSchemaAvailable( final String schemaName) {
		return getSchemaRegistry().isSchemaAvailable(schemaName);
	}
	
	@Override
	public void addSource(final SchemaSource source) {
		if ( source != null ) {
			getSchemaRegistry().addSource(source);
			fireSchemaProviderEvent( SchemaProviderEvent.createSchemaSourceAdded( source ) );
		}
	}
	
	@Override
	public SchemaSource removeSource(final String sourceId) {
		return getSchemaRegistry().removeSource(sourceId);
	}

	@Override
	public SchemaSource getSource(final String sourceId) {
		return getSchemaRegistry().getSource(sourceId);
	}

	@Override
	public Collection<SchemaSource> getSources() {
		return getSchemaRegistry().getSources();
	}
	
	/**
	 * @return the sources that can be used to recognise content.
	 * @see IContentRecognition
	 */
	public Collection<SchemaSource> getRecogizableSources() {
		return getSchemaRegistry().getRecogizableSources();
	}
	
	@Override
	public <T extends SchemaSource> Set< T > getSources(final Class<T> type) {
		// Matches on the runtime class, so subclasses of the requested type are included; asking
		// for SchemaSource.class returns every source. Each call builds a new set.
		final Set<T> ret = new HashSet< T >();
		for ( final SchemaSource ss : this.getSources() ) {
			if ( type.isAssignableFrom(ss.getClass()) ) {
				ret.add( type.cast( ss ) );
			}
		}
		return ret;
	}
	
	@Override
	public SchemaSource getSourceBySchema( final String schemaName) {
		return getSchemaRegistry().getSourceForSchemaName(schemaName);
	}

	@Override
	public Collection<String> getSchemasBySource(final String sourceId) {
		return getSchemaRegistry().getSchemaNamesForSourceId(sourceId);
	}
	
	@Override
	public void clear() {
		getSchemaRegistry().clear();
	}
	
	@Override
	public ISchemaRootSelectableFactory getSchemaRootSelectableFactoryBySchema(  final String schemaName) {
		// Resolution order: the factory registered for the schema's source type, then one chosen
		// from the schema's roots.
		ISchemaRootSelectableFactory factory = null; 
		final SchemaSource source = getSourceBySchema(schemaName);
		if (source != null) {
			factory = m_sourceRootSelectors.get(source.getType());
		}
		
		// Also reached when a plugin registered a null factory, since the map then returns null.
		if(factory == null) {
			// This call may start a refresh job if the schema is not loaded yet.
			Schema schema = getSchema(schemaName);
			Roots roots = schema != null ? schema.getRoots() : null;
			// A root delimiter that is null or empty counts as a single root, so the default
			// factory is used.
			if(roots != null && StringUtils.isNotEmpty(roots.getRootDelimiter())) {
				factory = new MultipleRootSelectableFactory();
			} else {
				factory = new DefaultSchemaRootSelectableFactory();
			}
		}
		
		return factory;
	}
	
	@Override
	public boolean showResourceViewer(final String schemaSourceId) {
		// Stays null when the source id is unknown or no plugin is registered for its type, which
		// makes the method return false.
		SchemaTypePlugin schemaSourceTypePlugin = null;
		
		final SchemaSource source = getSource( schemaSourceId );
		if( source != null && m_sourceTypePlugins.containsKey( source.getType() ) ) {
			schemaSourceTypePlugin = m_sourceTypePlugins.get(source.getType());
		}
		
		if( schemaSourceTypePlugin != null ) {
			return schemaSourceTypePlugin.showResourceViewer();
		}
		else {
			return false;
		}
	}
	
	@Override
	public Set< SchemaType > getSchemaTypesByCompileTypes(final Type... requestedCompileTypes) {
		final Set< SchemaType > set = new HashSet< SchemaType >();
		
		// With no compile types, every registered plugin type and its direct children are added.
		// The formatter loop below still runs with the same null or empty argument.
		if ( requestedCompileTypes == null || requestedCompileTypes.length == 0 ) {
			for ( SchemaType type : m_sourceTypePlugins.keySet() ) {
				addSchemaType( set, type );
			}
		}
		
		for( final String formatterId : NodeFormatterManager.getInstance().getNodeFormatterIDsForCompileType( requestedCompileTypes ) ) {
			addSchemaType( set, NodeFormatterManager.getInstance().getSchemaType( formatterId ) );
		}
		
		// A read-only view, so callers cannot change the returned set.
		return Collections.unmodifiableSet(set);
	}
	
	private void addSchemaType( final Set< SchemaType > target, final SchemaType baseType ) {
		// add returns false for a type already present, so its children are added only the first
		// time. Children are not expanded further, so grandchildren of the base type are left out.
		if ( baseType != null && target.add( baseType ) ) {
			final Set<SchemaType> children = this.m_childTypes.get( baseType );
			if ( children != null ) {
				target.addAll( children );
			}
		}
	}
	
	@Override
	public String getFormatterIdBySchemaTypeAndCompileTypes(final SchemaType schemaSourceType, final Type[] requestedCompileTypes) {
		// A subtype is replaced by its plugin's super type, so formatters bound to the base type
		// match. The first matching id in the manager's order wins, and null means none matched.
		final SchemaType superSchemaType = getSuperSchemaType(schemaSourceType);
		for ( final String formatterId : NodeFormatterManager.getInstance().getNodeFormatterIDsForCompileType( requestedCompileTypes ) ) {
			if ( isSupportedSchemaType(superSchemaType, formatterId) ) {
				return formatterId;
			}
		}
		return null;
	}

	@Override
	public Collection<String> getFormatterIdsBySchemaType(final SchemaType schemaSourceType) {
		final SchemaType superSchemaType = getSuperSchemaType(schemaSourceType);
		final Set<String> nodeFormatters = new HashSet<>();
		for ( final String formatterId : NodeFormatterManager.getInstance().getAllNodeFormatters() ) {
			if ( isSupportedSchemaType(superSchemaType, formatterId) ) {
				nodeFormatters.add(formatterId);
			}
		}
		return nodeFormatters;
	}

	private SchemaType getSuperSchemaType(final SchemaType schemaType) {
		final SchemaTypePlugin plugin = m_sourceTypePlugins.get(schemaType);
		if ( plugin != null && plugin.getSuperType() != null ) {
			return plugin.getSuperType();
		} else {
			return schemaType;
		}
	}

	private static boolean isSupportedSchemaType(final SchemaType schemaType, final String formatterId) {
		// A null schema type matches every formatter.
		return (  schemaType == null || schemaType.equals( NodeFormatterManager.getInstance().getSchemaType( formatterId ) ) );
	}
	
	@Override
	public SchemaTypeDescriptor getSchemaTypeDescriptor(final SchemaType schemaSourceType) {
		final SchemaTypePlugin plugin = m_sourceTypePlugins.get( schemaSourceType );
		if ( plugin != null ) {
			return plugin.getDescriptor();
		} else {
			return null;
		}
	}
	
	@Override
	public List<String> getSourceIdsOfSchemaType(final SchemaType schemaSourceType) {
		final List<String> list = new ArrayList<String>();
		for ( final SchemaSource source : getSources() ) {
			// Exact type equality, so sources of sub types are not included.
			if ( source.getType().equals( schemaSourceType ) ) {
				list.add( source.getID() );
			}
		}
		return list;
	}
	@Override
	public List<SchemaSource> getSourcesOfSchemaType(final SchemaType schemaSourceType) {
		final List<SchemaSource> list = new ArrayList<SchemaSource>();
		for ( final SchemaSource source : getSources() ) {
			if ( source.getType().equals( schemaSourceType ) ) {
				list.add( source );
			}
		}
		return list;
	}
	
	/**
	 * Listeners run on the caller's thread in registration order; an exception from one stops the
	 * rest from being notified.
	 */
	private void fireSchemaProviderEvent( final SchemaProviderEvent e ) {
		for( SchemaProviderListener l  : m_listeners ) {
			l.schemaProviderUpdated(e);
		}
	}
	
	@Override
	public Schema getSchemaByNamespace(final String namespace, final SchemaType sourceType) {
		if (namespace == null) {
			return null;
		}
		
		// The things we did not yet fetch from the source
		final List<String> requiresFetch = new ArrayList<String>();
		
		// Check if one of the schemas currently in memory matches the given namespace
		for (final SchemaSource schemaSource : this.getSources()) {
			// A null sourceType searches all sources.
			if (sourceType == null || sourceType.equals(schemaSource.getType())) {
				for (final String schemaName : this.getSchemasBySource(schemaSource.getID())) {
					if (this.isSchemaAvailable(schemaName)) {
						final Schema schema = this.getSchema(schemaName);
						if (schema != null && namespace.equals(schema.getTargetNamespace())) {
							return schema;
						}
					}
					else {
						if (!schemaSource.isStale()) {
							// Prioritise schemas of sources that are not stale
							requiresFetch.add(0, schemaName);
						}
						else {
							requiresFetch.add(schemaName);
						}
					}
				}
			}			
		}
		
		// Fetch all missing schemas and then re-check one by one
		for (final String schemaName : requiresFetch) {
			// Each call may run a refresh job, so fetching stops at the first schema whose target
			// namespace matches.
			final Schema schema = this.getSchema(schemaName);
			if (schema != null && namespace.equals(schema.getTargetNamespace())) {
				return schema;
			}
		}
		
		return null;
	}

	@Override
	public GlobalRefreshState getRefreshState() {
		return m_refreshState;
	}
	
	@Override
	public boolean isReadOnly(final String schemaName) {
		return getSchemaRegistry().isReadOnly(schemaName);
	}
	
	@Override
	public void setReadOnly(final String schemaName, final Object lock, final boolean state) {
		getSchemaRegistry().setReadOnly(schemaName, lock, state);
	}
	
	@Override
	public void addSchemaChangeListener(final PropertyChangeListener listener) {
		getSchemaRegistry().addSchemaChangeListener(listener);
	}
	
	@Override
	public void removeSchemaChangeListener(final PropertyChangeListener listener) {
		getSchemaRegistry().removeSchemaChangeListener(listener);
	}
	
	/**
	 * Every registry access in this class goes through this method, so a subclass that overrides
	 * it redirects all of them.
	 */
	protected SchemaRegistry getSchemaRegistry() {
		return m_schemas;
	}

	@Override
	public Map<IContentRecognition, String> getContentOptionsForType(final Type type) {		
		// Created only once the first match is found; an IdentityHashMap keys by reference, so two
		// distinct source objects that are equal each keep their own entry.
		Map<IContentRecognition, String> results = null;
		for (final SchemaSource source : getRecogizableSources()) {	
			if (source instanceof IContentRecognition) {
				// Each source's type passes through the super type mapping in
				// getFormatterIdBySchemaTypeAndCompileTypes, and only the first matching formatter
				// is kept.
				final String nodeFormatter = this.getFormatterIdBySchemaTypeAndCompileTypes(source.getType(), new Type[] {type});
				if (nodeFormatter != null) {
					if (results == null) {
						results = new IdentityHashMap<IContentRecognition, String>();
					}
					results.put((IContentRecognition) source, nodeFormatter);
				}
			}			
		}
		
		if (results == null) {
			// The shared empty map, which cannot be modified.
			return Collections.emptyMap();
		}
		return results;
	}

	@Override
	public Collection<SchemaType> getSubSchemaTypes(SchemaType schemaType) {
		Set<SchemaType> children = this.m_childTypes.get(schemaType);
		// Returns the internal set itself, not a copy, so later registrations under the same super
		// type show up in it.
		return children == null ? Collections.<SchemaType>emptySet() : children;
	}

	/**
	 * For a WSDL source with more than one formatter, the formatter is taken from the SOAP
	 * properties of the given root. Otherwise the first formatter in the collection's iteration
	 * order is returned, or null when there is none or the schema has no source.
	 */
	public static String getNodeFormatterByRoot(final SchemaProvider schemaProvider,  final String schemaName, final String rootId) {
		final SchemaSource schemaSource  = schemaProvider.getSourceBySchema(schemaName);
		if (schemaSource != null) {
			final Collection<String> formatters = schemaProvider.getFormatterIdsBySchemaType(schemaSource.getType());
			if ( formatters.size() > 1 && schemaSource != null && WSDLSchemaSource.WSDL_SCHEMA.equals( schemaSource.getType() ) ) {
				final Schema schema = schemaProvider.getSchema( schemaName );
				final SchemaProperties schemaProperties = SOAPUtils.getSchemaProperties(schema, rootId);
		
				return  SOAPUtils.getFormatter(schemaProperties);
			}
			else {
				for (final String formatter : formatters) {
					 // Returns on the first element, so with several formatters the choice depends
					 // on the collection's order.
					 return  formatter;
				}
			}	
		}
		return null;
		
	}
}
