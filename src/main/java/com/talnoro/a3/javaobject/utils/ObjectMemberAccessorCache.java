/*
 * Looks up an object's member accessors by name, drawing from the factory's iterator lazily and
 * caching every accessor it passes along the way.
 */
package com.talnoro.a3.javaobject.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObjectMemberAccessorCache {

	private final Map<String, ObjectMemberAccessor> m_cachedAccessors;
	private final Iterator<ObjectMemberAccessor> m_accessors; 
	
	private ObjectMemberAccessorCache(Iterator<ObjectMemberAccessor> accessors) {
		m_accessors = accessors;
		m_cachedAccessors = new HashMap<>();
	}

	public static ObjectMemberAccessorCache create(ObjectMemberAccessorFactory factory, Object o) {
		return new ObjectMemberAccessorCache(factory.getObjectMemberAccessors( o.getClass(), o ));
	}
	
	public ObjectMemberAccessor get(String memberName) {
		// Names already seen are answered from the map without touching the iterator.
		if(!m_cachedAccessors.containsKey(memberName)) {
			X_cacheAccessor(memberName);
		}
		return m_cachedAccessors.get(memberName);
	}
	
	/**
	 * Scans forward only until the requested name, caching each accessor it passes. A name that is
	 * never found drains the iterator, and get then returns null for it and for any later unknown
	 * name.
	 */
	private void X_cacheAccessor(String requestedName) {
		while ( m_accessors.hasNext() ) {
			ObjectMemberAccessor oma = m_accessors.next();
			String memberName = oma.getName();
			m_cachedAccessors.put(memberName, oma);

			if (memberName.equals(requestedName)) {
				break;
			}
		}
	}
}
