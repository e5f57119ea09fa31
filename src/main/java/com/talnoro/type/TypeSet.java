/*
 * Stores types keyed by name, so two types with the same name cannot both be held. Iteration order
 * follows the hash map, and toList gives a sorted copy.
 */
package com.talnoro.type;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Simply a data-structure to store types.
 */
public class TypeSet extends AbstractSet<Type> {

    private final Map<String, Type> m_types;
    
    public TypeSet() {
        this.m_types = new HashMap<String, Type>();
    }
    
    @Override
    public boolean add(Type type) {
        // A type whose name is already present is rejected, and the stored one is kept, even if it
        // is a different object.
        if (!contains(type)) {
            m_types.put(type.getName(), type);
            return true;
        }
        return false;
    }

    
    Type findByName(String name) {
        return m_types.get(name);
    }
    
    public boolean contains(Type type) {
        return m_types.containsKey(type.getName());
    }
    

    @Override
    public Iterator<Type> iterator() {
        return m_types.values().iterator();
    }

    @Override
    public int size() {
        return m_types.size();
    }
    
    public List<Type> toList() {
        List<Type> types = new ArrayList<Type>(this);
        // Iteration order is not fixed, so callers needing a stable order must use this sorted
        // copy.
        Collections.sort(types, Type.COMPARATOR);
        return types;
    }

}
