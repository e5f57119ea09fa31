package com.talnoro.schema;

import java.net.URL;

/**
 * A schema source whose schema is loaded from a fixed URL supplied by the
 * subclass.
 */
public abstract class FixedSchemaSource extends AbstractSchemaSource {

	/**
	 * The type text becomes the source ID, and getType rebuilds the type from the ID and display
	 * name.
	 */
	public FixedSchemaSource(final SchemaType type) {
        super(type.text());
        setDisplayName(type.getDisplayName());
	}

	/**
	 * The type is based on the ID and display name, so subclasses cannot
	 * override this method.
	 */
	@Override
	public final SchemaType getType() {
		return new SchemaType(getID(), getDisplayName());
	}

	@Override
    public Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
        // Loads the schema afresh from getURL on every call; nothing is cached here.
        return SchemaSourceUtils.loadSchema( getURL());
	}

	/**
	 * Subclass must implement this method to supply the URL to load the schema
	 * file
	 */
	protected abstract URL getURL();
}
