/*
 * Refreshes a schema by reading its content through a resolver chosen from the shared cache,
 * optionally wrapped with transformers found through an Eclipse extension point. When the source
 * is stale, a caching resolver is used and is saved only after the subclass refresh succeeds. On
 * failure it is closed, and the previously cached schema is returned with a warning if one is
 * still available; otherwise the exception propagates. Subclasses supply the raw resolver and do
 * the actual parsing.
 */
package com.talnoro.schema.cache;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSourceTransformerFactory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.EclipseUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class StreamSchemaSource extends AbstractSchemaSource {

	/**
	 * Loaded once when the class initialises and shared by all instances; factories that fail to
	 * instantiate are left out.
	 */
	private final static List<SchemaSourceTransformerFactory> transformersFactories = loadTransformersFactories();

	public StreamSchemaSource(String type) {
		super(type);
	}
	
	public StreamSchemaSource(Config classElement) {
		super(classElement);
	}
	
	public StreamSchemaSource(String type, Config classElement) {
		super(type, classElement);
	}

	@Override
	protected final Schema refreshSchema(SchemaWarningHandler warningHandler) throws Exception {
		StreamResolver streamResolver = createResolverForCache(warningHandler);

		try {
			final Schema schema = refreshSchema(warningHandler, getTransformerFactory(streamResolver));
			// Saving only after refreshSchema returns means a failed parse never replaces the
			// cached content.
			if (streamResolver instanceof CacheBuilderStreamResolver) {
				((CacheBuilderStreamResolver) streamResolver).save();
			}
			return schema;
		} catch (Exception e) {
			// Close releases anything the caching resolver created without committing it to the
			// cache.
			if (streamResolver instanceof CacheBuilderStreamResolver) {
				((CacheBuilderStreamResolver) streamResolver).close();
			}
			return revertOrRethrow(e, warningHandler);
		}
	}

	private StreamResolver createResolverForCache(SchemaWarningHandler warningHandler) {
		if (isStale()) {
			return SchemaSourceCacheManager.getCache().createCachingResolver(getID(), getStreamResolver(),
					warningHandler);
		} else {
			return SchemaSourceCacheManager.getCache().createResolver(getID(), getStreamResolver(),
					warningHandler);
		}
	}

	/**
	 * Keeps only factories whose canTransform accepts this source; with none, the resolver is
	 * returned unwrapped.
	 */
	private StreamResolver getTransformerFactory(StreamResolver streamResolver) {
		List<SchemaSourceTransformerFactory> applicableTransformers = new ArrayList<>();
		for (SchemaSourceTransformerFactory transformerFactory : transformersFactories) {
			if (transformerFactory.canTransform(this)) {
				applicableTransformers.add(transformerFactory);
			}
		}

		if (applicableTransformers.isEmpty()) {
			return streamResolver;
		}

		return new TransformingStreamResolver(streamResolver, applicableTransformers, getURI());
	}

	protected abstract Schema refreshSchema(SchemaWarningHandler warningHandler, StreamResolver streamResolver) throws Exception;

	/**
	 * @return The stream resolver used to retrieve content for the source.
	 */
	public abstract StreamResolver getStreamResolver();

	private Schema revertOrRethrow(Exception ex, SchemaWarningHandler warningHandler) throws Exception {
		String id = getID();
		// Falling back needs both a cache entry and a schema the provider can supply; otherwise
		// the original exception is rethrown unchanged.
		if (SchemaSourceCacheManager.getCache().get(id) == null) {
			throw ex;
		}

		if (!StaticSchemaProvider.getSchemaProvider().isSchemaAvailable(id)) {
			throw ex;
		}

		String message = MessageFormat.format(GHMessages.CachingSchemaSource_useCachedCopy, ex.getMessage());
		warningHandler.addWarning(this, message, ex);
		LoggerFactory.getLogger(this.getClass().getName()).log(Level.DEBUG, ex, null);
		return StaticSchemaProvider.getSchemaProvider().getSchema(id);
	}

	private static List<SchemaSourceTransformerFactory> loadTransformersFactories() {
		List<SchemaSourceTransformerFactory> list = new ArrayList<>();

		for (IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.schemaSourceTransformerFactories")) {
			try {
				list.add((SchemaSourceTransformerFactory) element.createExecutableExtension("factory"));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return list;
	}
}
