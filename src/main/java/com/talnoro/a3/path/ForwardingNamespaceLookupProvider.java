/*
 * Passes every namespace lookup to the provider returned by delegate(), so subclasses can override
 * getValue and call super to reach the wrapped behaviour.
 */
package com.talnoro.a3.path;

import com.google.common.base.Function;
import com.google.common.collect.ForwardingObject;

abstract class ForwardingNamespaceLookupProvider extends ForwardingObject implements NamespaceLookupProvider {
	@Override
	protected abstract NamespaceLookupProvider delegate();

	@Override
	public <T extends NameNode<T>> String getValue(NamespaceLookupProvider recurse, T target, String key, Function<? super T,? extends String> valueProvider) {
		return delegate().getValue(recurse, target, key, valueProvider);
	}
}
