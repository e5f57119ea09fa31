/*
 * A TransportTemplate base in which every descriptive accessor and create return null. It supports
 * no feature and has an empty list of correlation providers. All templates that do not override
 * getTransformer share one default header reuse transformer. A subclass overrides only what its
 * transport needs. Callers of these defaults must accept null names, descriptions, schema, icon
 * and settings.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Eases implementation of transport template functions.
 *
 */
public abstract class AbstractTransportTemplate implements TransportTemplate {

	/**
	 * A single instance of an anonymous subclass that overrides nothing. It is shared by every
	 * template that keeps the default getTransformer.
	 */
	private static final MessageHeaderReuseTransformer s_defaultTransformer = new AbstractMessageHeaderReuseTransformer() {};

	@Override
	public boolean isSupported(Feature feature) {
		// Every feature is reported as unsupported until a subclass says otherwise.
		return false;
	}

	@Override
	public String getTransportSchema() {
		return null;
	}

	@Override
	public Transport create(Config transportConfig) throws GHException {
		// By default no transport is built, and the caller receives null instead of an exception.
		return null;
	}

	@Override
	public Iterator<String> getCompiledType() {
		// This returns null rather than an empty iterator, so callers must check the result before
		// iterating.
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getTransportDescription() {
		return null;
	}

	@Override
	public String getPhysicalName() {
		return null;
	}

	@Override
	public String getLogicalName() {
		return null;
	}

	@Override
	public String getLogicalTransportDescription() {
		return null;
	}

	@Override
	public TransportSettings getSettings(Feature feature, Object screen, Transport transport) {
		return null;
	}

	@Override
	public String getShortDescription(Config transportTemplate) {
		return null;
	}

	@Override
	public String getLongDescription(Config transportTemplate) {
		return null;
	}

	@Override
	public String getIconURL() {
		return null;
	}

	@Override
	public Collection<CorrelationValueProvider> getCorrelationValueProviders() {
		// Collections.emptyList is immutable, so callers cannot add providers to this default
		// result.
		return Collections.emptyList();
	}

	@Override
	public MessageHeaderReuseTransformer getTransformer() {
		return s_defaultTransformer;
	}

	/**
	 * @see com.talnoro.a3.a3core.TransportTemplate#addDefaultReplyHeaderFields(MessageFieldNode)
	 */
	@Override
	public void addDefaultReplyHeaderFields(final MessageFieldNode replyHeader) {
		//currently does not need to do anything.
	}
}
