package com.talnoro.schema;

/**
 * A mixin implementation of {@link #getParent()} and {@link #setParent} for elements
 * that specify their parent type.
 */
abstract class HasParent< C extends SchemaElement< ?, ? >, P extends SchemaElement< ?, ? >>
extends AbstractSchemaElement< C, P > {

	/**
	 * Null until setParent is called.
	 */
	private P parent;

	@Override
	public final P getParent() {
		return parent;
	}

	@Override
	public final void setParent(final P parent) {
		this.parent = parent;
	}

}
