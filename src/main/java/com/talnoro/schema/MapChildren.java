/*
 * Base for schema elements whose children are looked up by a string key. Children live in a
 * private map backed by a LinkedHashMap, so iteration keeps insertion order. Every insertion
 * passes through put, which calls the subclass link hook, and every removal passes through the
 * entry iterator, which calls unlink. getChildrenRO exposes the values as a live view that cannot
 * be modified.
 */
package com.talnoro.schema;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Convenience class for elements that have a single type of children mapped
 * by a key string.
 *
 */
public abstract class MapChildren<C extends SchemaElement> extends HasChildren {

    private final class ChildrenMap extends AbstractMap<String, C> {
        private final Map<String, C> store = new LinkedHashMap<String, C>();

        @Override
        public boolean containsKey(Object key) {
            return this.store.containsKey(key);
        }

        @Override
        public C get(Object key) {
            return this.store.get(key);
        }

        /**
         * Links the new value before storing it. If it replaces a different object under the same
         * key, the displaced one is unlinked; putting the same object again only links it again.
         */
        @Override
        public C put(String key, C value) {
            link(value);
            C old = this.store.put(key, value);
            if (old != null && value != old) {
                unlink(old);
            }

            return old;
        }

        @Override
        public AbstractSet<Entry<String, C>> entrySet() {
            return new AbstractSet<Map.Entry<String,C>>() {

                @Override
                public Iterator<Entry<String, C>> iterator() {
                    return new Iterator<Map.Entry<String,C>>() {
                        Iterator<Entry<String, C>> i = store.entrySet().iterator();
                        Entry<String, C> last = null;

                        @Override
                        public boolean hasNext() {
                            return this.i.hasNext();
                        }

                        @Override
                        public Entry<String, C> next() {
                            return this.last = this.i.next();
                        }

                        // AbstractMap's remove and clear both remove through this iterator, so
                        // unlinking here covers those calls as well.
                        @Override
                        public void remove() {
                            i.remove();
                            unlink(this.last.getValue());
                        }
                    };

                }

                @Override
                public int size() {
                    return store.size();
                }
            };
        }

        @Override
        public String toString() {
            return this.store.toString();
        }
    }

    private final Map<String, C> m_children = new ChildrenMap();

    protected Map<String, C> children() {
        return this.m_children;
    }

    public C getChild(String id) {
        return children().get(id);
    }

    /**
     * The view reflects later puts and removals, and callers cannot modify the children through
     * it.
     */
    @Override
    public final Collection<C> getChildrenRO() {
        return Collections.unmodifiableCollection(children().values());
    }

    abstract void link(C child);
    abstract void unlink(C child);
}
