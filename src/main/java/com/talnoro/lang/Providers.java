package com.talnoro.lang;

import java.lang.ref.WeakReference;

/**
 * Common providers.
 */
public final class Providers {

    private Providers() {
    }

    /**
     * @return a provider that always gives the value
     */
    public static <T> Provider<T> of(final T value) {
        return new Provider<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }

    /**
     * @return a provider that asks the given one on its first call only, and gives that value
     *         from then on
     */
    public static <T> Provider<T> once(final Provider<T> provider) {
        return new Provider<T>() {
            private Provider<T> source = provider;
            private T value;

            @Override
            public synchronized T get() {
                if (source != null) {
                    value = source.get();
                    source = null;
                }
                return value;
            }
        };
    }

    /**
     * @return a provider that gives the value while it is still held elsewhere; once it has been
     *         collected, it gets the value again from the loader and holds that weakly in turn
     */
    public static <T> Provider<T> cacheUsingWeakRef(final T value, final Provider<? extends T> loader) {
        return new Provider<T>() {
            private WeakReference<T> cache = new WeakReference<T>(value);

            @Override
            public synchronized T get() {
                T cached = cache.get();
                if (cached == null) {
                    cached = loader.get();
                    cache = new WeakReference<T>(cached);
                }
                return cached;
            }
        };
    }
}
