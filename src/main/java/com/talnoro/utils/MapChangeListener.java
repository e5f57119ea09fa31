package com.talnoro.utils;

/**
 * Is told of each change to an {@link ObservableMap}.
 */
public interface MapChangeListener {

    /**
     * Called after an entry of the map was added, changed or removed.
     */
    void onChanged(Change change);

    /**
     * One change to one key of an {@link ObservableMap}.
     */
    final class Change {

        private final Object key;
        private final Object oldValue;
        private final Object newValue;

        public Change(Object key, Object oldValue, Object newValue) {
            this.key = key;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        /** @return the key whose value changed */
        public Object getKey() {
            return key;
        }

        /** @return the value before the change, null when the key was absent */
        public Object getOldValue() {
            return oldValue;
        }

        /** @return the value after the change, null when the key was removed */
        public Object getNewValue() {
            return newValue;
        }
    }
}
