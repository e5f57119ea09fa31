package com.talnoro.schema;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.node.INode;

import java.net.URI;

/**
 * Implements SchemaSource by forwarding each call to the source that delegate() returns, and keeps
 * no state. Identity, staleness, location and refresh all reflect the delegate, so setStale and
 * refresh change the delegate and not this wrapper.
 */
public abstract class ForwardingSchemaSource implements SchemaSource {

	/**
	 * Called again on every forwarded call and must be non-null; returning a different source
	 * later changes what every getter reports.
	 */
	protected abstract SchemaSource delegate();

	@Override
	public String getID() {
		return delegate().getID();
	}

	@Override
	public String getDisplayName() {
		return delegate().getDisplayName();
	}

	@Override
	public String convertMetaType(String metaInfo) {
		return delegate().convertMetaType(metaInfo);
	}

	@Override
	public FieldAction getPreEditFieldAction(FieldAction fieldAction) {
		return delegate().getPreEditFieldAction(fieldAction);
	}

	@Override
	public boolean isFieldActionSupported(INode<?> source, Class<?> fieldActionType) {
		return delegate().isFieldActionSupported(source, fieldActionType);
	}

	@Override
	public boolean isStale() {
		return delegate().isStale();
	}

	@Override
	public void setStale() {
		delegate().setStale();
	}

	/**
	 * Refreshing goes through the delegate, so any staleness change it makes shows in isStale
	 * here.
	 */
	@Override
	public Schema refresh(SchemaWarningHandler handler) throws Exception {
		return delegate().refresh(handler);
	}

	@Override
	public LocationType getSourceType() {
		return delegate().getSourceType();
	}

	@Override
	public SchemaType getType() {
		return delegate().getType();
	}

	@Override
	public URI getURI() {
		return delegate().getURI();
	}

	@Override
	public String getGroupingPath() {
		return delegate().getGroupingPath();
	}

	@Override
	public String getInlineSource() {
		return delegate().getInlineSource();
	}

	@Override
	public boolean pushOnPerformanceTest() {
		return delegate().pushOnPerformanceTest();
	}
}
