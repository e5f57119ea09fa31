/*
 * Caches namespace lookups per node on the current thread, so that repeated resolution of
 * qualified names does not scan attributes and ancestors again. A static ThreadLocal holds at most
 * one cache. setEnabled nests unshared caches by keeping a count, while setSharedCache installs
 * one cache that several threads can use and that stays in place. For each node, getValue keeps a
 * map from declaration name to its answer, and asks the wrapped DEFAULT lookup when an entry is
 * missing.
 */
package com.talnoro.rule;

import com.talnoro.lang.Provider;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * A QNameCache is caching the qnames that are found when looking up the QNamespaceProvider. You
 * <u>must</u> enable caching using setEnabled or setSharedCache for the cache to apply. 
 * <pre><code>
 * //Done a simple basis
 * QNameCache.setEnabled(true);
 * // Some conversion
 * QNameCache.setEnabled(false);
 * </code></pre>
 * 
 * <pre><code>
 * //A nested call
 * QNameCache.setEnabled(true); //starts the cache
 *     QNameCache.setEnabled(true); //uses the existing cache
 *     QNameCache.setEnabled(false); //frees the existing cache
 * QNameCache.setEnabled(false); // no cache now 
 * </code></pre>
 * 
 * <pre><code>
 * //Using a thread local
 * ThreadLocal&lt;QNameCache&gt; tlCache = new ThreadLocal&lt;QNameCache&gt;();
 * if(tlCache.get() == null){
 *    tlCache.set(QNameCache.createSharedCache().get());
 * }
 * QNameCache.setSharedCache(new ReusedThreadLocalProvider(tlCache));
 * </code></pre>
 * 
 * where 
 *
 * <pre><code>
 * class ReusedThreadLocalProvider implements Provider&lt;QNameCache&gt;{
 * 
 * 	private final ThreadLocal&lt;QNameCache&gt; tl;
 *  
 * 	public ReusedThreadLocalProvider(ThreadLocal&lt;QNameCache&gt; tl) {
 * 	  super();
 * 	  this.tl = tl;
 *  }
 *  
 *  public QNameCache get(){return tl.get();}
 * }
 * </code></pre>
 * 
 * You can reuse a QNameCache from different threads but be careful to {@link #setSharedCache(Provider)}
 * before any concurrent use of the cache.
 *
 */
public class QNameCache implements QNameUtils.NamespaceLookupProvider {
	private static final Provider<QNameCache> UNSHARED_CACHE_FACTORY = new Provider<QNameCache>() {
		@Override
		public QNameCache get() {
			return new QNameCache(QNameUtils.DEFAULT, false);
		}
	};

	/**
	 * Weak keys let an entry go once its key object can no longer be reached elsewhere, and Guava
	 * compares weak keys by identity rather than by equals.
	 */
	private Cache<Object, Map<String, String>> createWeakKeyCache() {
		return CacheBuilder.newBuilder().weakKeys().<Object, Map<String, String> >build();
	}

	/**
	 * Enables the cache for this thread, or increments the nesting count of an
	 * existing unshared cache.
	 */
	private static void enable(Provider<QNameCache> cacheFactory) {
		QNameCache qNameCache = INSTANCE.get();
		// An existing shared cache is left alone: its count is never raised, and disable never
		// removes it.
		if(qNameCache != null) {
			if(!qNameCache.shared) {
				qNameCache.stackHeight++;
			}
		}
		else {
			// A new cache starts with a count of one, which stands for this first enable.
			INSTANCE.set(cacheFactory.get());
		}
	}

	/**
	 * Disables the caching of nodes. This method can be safely invoked
	 * even if the cache was never instantiated.
	 */
	private static void disable() {
		QNameCache existing = INSTANCE.get();
		// Does nothing when the thread has no cache or has a shared one.
		if(existing != null && !existing.shared) {
			existing.stackHeight--;
			// Example: two enables give a count of 2. The first disable leaves 1, and the second
			// reaches 0 and clears the thread's cache.
			if(existing.stackHeight == 0) {
				INSTANCE.remove();
			}
		}
	}

	public static void setEnabled(boolean enabled) {
		if(enabled) {
			enable(UNSHARED_CACHE_FACTORY);
		}
		else {
			disable();
		}
	}

	/**
	 * Sets the shared QName cache for this thread.
	 *
	 * @throws IllegalStateException if the current thread already has
	 *         a QNameCache, or if the factory does not provide a shared cache
	 */
	public static void setSharedCache(Provider<QNameCache> factory) {
		// Refuses to replace or nest over any cache already on the thread, whether shared or not.
		if(INSTANCE.get() != null) {
			throw new IllegalStateException("The Thread (" + Thread.currentThread().getName() + ") already has a QNameCache set");
		}
		if(!factory.get().shared) {
			throw new IllegalStateException("Factory does not provide a shared QNameCache");
		}
		// The factory is called again here, so it must keep returning a shared cache, as the
		// provider from createSharedCache does.
		enable(factory);
	}

	/**
     * Creates a provider that always returns the same shared, empty cache.
     */
    public static final Provider<QNameCache> createSharedCache() {
    	return new Provider<QNameCache>() {
    		// Every caller, on any thread, gets this one instance, which is why it is built as
    		// shared.
    		private final QNameCache instance = new QNameCache(QNameUtils.DEFAULT, true);
    		@Override
    		public QNameCache get() {
    			return instance;
    		}
    	};
    }

	/**
	 * Stores a cache local to a thread. An unshared cache is removed once the
	 * nesting count of {@link #setEnabled(boolean)} calls drops to zero; a
	 * shared cache is never removed.
	 */
	private static final ThreadLocal<QNameCache> INSTANCE = new ThreadLocal<QNameCache>();

	public static QNameUtils.NamespaceLookupProvider getNamespaceLookupProvider() {
		return INSTANCE.get();
	}

	private final Cache<Object, Map<String, String>> cache = createWeakKeyCache();
	private final QNameUtils.NamespaceLookupProvider delegate;
	private final boolean shared;

	private int stackHeight = 1;

	private QNameCache(QNameUtils.NamespaceLookupProvider delegate, boolean shared) {
		super();
		this.delegate = delegate;
		this.shared = shared;
	}

	@Override
	public String getValue(QNameUtils.NamespaceLookupProvider lookup, QNode node, String xmlnsAttributeName) {
		if(node != null) {
			// A node without an identity reference has no cache key, so its lookup goes straight
			// to the delegate.
			Object obj = node.getIdentifyRef();
			if(obj != null) {
				try {
					Map<String, String> resolved = getOrCreateCachedMap(obj);
					// Uses containsKey rather than a null check, so a lookup that found no
					// declaration is remembered instead of being retried.
					if(resolved.containsKey(xmlnsAttributeName)) {
						return resolved.get(xmlnsAttributeName);
					}

					// The caller's lookup is passed on, so when that lookup is this cache, the
					// delegate's climb through the parent nodes is cached level by level.
					String value = delegate.getValue(lookup, node, xmlnsAttributeName);
					resolved.put(xmlnsAttributeName, value);
					return value;
				} catch (ExecutionException e) {
					// If the map cannot be created, a warning is logged and the lookup runs below
					// without the cache.
					LoggerFactory.getLogger(getClass()).log(Level.WARNING, e, null);
				}

			}
		}

		return delegate.getValue(lookup, node, xmlnsAttributeName);
	}

	private Map<String, String> getOrCreateCachedMap(Object key) throws ExecutionException {
		return cache.get(key, new Callable<Map<String, String>>() {
			@Override
			public Map<String, String> call() throws Exception {
				// In a shared cache, several threads may fill the same node's map, so the map is
				// wrapped as synchronized.
				Map<String, String> map = new HashMap<String, String>(2);
				if(shared) {
					return Collections.synchronizedMap(map);
				}
				return map;
			}
		});
	}
}
