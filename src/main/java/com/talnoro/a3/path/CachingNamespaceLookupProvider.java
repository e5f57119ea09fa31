/*
 * Memoizes namespace lookups per node so that resolving the same attribute again does not rescan
 * the ancestors. Each node gets its own small map from attribute name to resolved value. For a
 * QNode, the map belongs to the object returned by getIdentifyRef. The maps sit in a cache with
 * weak, identity-compared keys, and any miss falls through to the delegate.
 */
package com.talnoro.a3.path;

import com.talnoro.rule.QNode;
import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class CachingNamespaceLookupProvider extends ForwardingNamespaceLookupProvider {

	private final LoadingCache<Object,Map<String,String>> namespaces;

	protected CachingNamespaceLookupProvider(boolean shared) {
		// shared selects synchronized per-node maps; the cache drops whole maps beyond 64 keys or
		// once a key is garbage collected.
		namespaces = CacheBuilder.newBuilder().weakKeys().maximumSize(64).build(shared ? new CacheLoader<Object,Map<String,String>>() {
			@Override
			public Map<String,String> load(Object key) {
				return Collections.synchronizedMap(new HashMap<String,String>(2));
			}
		} : new CacheLoader<Object,Map<String,String>>() {
			@Override
			public Map<String,String> load(Object key) {
				return new HashMap<>(2);
			}
		});
	}

	@Override
	public <T extends NameNode<T>> String getValue(NamespaceLookupProvider recurse, T node, String xmlnsAttributeName, Function<? super T,? extends String> valueProvider) {
		if (node != null) {
			Object obj = node;
			if (obj instanceof QNode) {
				obj = ((QNode)obj).getIdentifyRef();
			}
			if (obj != null) {
				Map<String,String> resolved = namespaces.getUnchecked(obj);
				// containsKey is used rather than a null check, so a lookup that resolved to null
				// is cached and not repeated.
				if (resolved.containsKey(xmlnsAttributeName)) {
					return resolved.get(xmlnsAttributeName);
				}
				String value;
				resolved.put(xmlnsAttributeName, value = super.getValue(recurse, node, xmlnsAttributeName, valueProvider));
				return value;
			}
		}
		return super.getValue(recurse, node, xmlnsAttributeName, valueProvider);
	}
}
