/*
 * Holds one snapshot index entry, built either from a stored Config record or from a freshly
 * serialised schema, and writes it back through saveState. Both package constructors delegate to
 * one private constructor, so the field assignments live in one place.
 */
package com.talnoro.schema.version.io;

import com.talnoro.config.Config;
import com.talnoro.schema.version.model.SchemaRef;

import java.io.File;

final class InfoImpl implements Info {

	/**
	 * Reading and saving share these keys, so renaming one stops existing index files from loading
	 * those values.
	 */
	private static final String ATTRIBUTE_GSC_FILE = "gscFile"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SCHEMA_NAME = "schemaName"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SOURCE_ID = "sourceId"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CREATED = "created"; //$NON-NLS-1$
	private static final String ATTRIBUTE_OLD_SCHEMA_NAME = "oldSchemaName"; //$NON-NLS-1$
	private final String schemaPath;
	private final String schemaName;
	private final String sourceId;
	private final long millis;

	private final String oldSchemaName;

	/**
	 * A record without a created attribute gets -1 as its creation time.
	 */
	InfoImpl(Config config) {
		this(
			config.getString(ATTRIBUTE_GSC_FILE),
			config.getString(ATTRIBUTE_SCHEMA_NAME),
			config.getString(ATTRIBUTE_SOURCE_ID),
			config.getLong(ATTRIBUTE_CREATED, -1),
			config.getString(ATTRIBUTE_OLD_SCHEMA_NAME));
	}

	/**
	 * Only the file's name is kept, not its directory, so the path is relative to the version
	 * folder. A null old reference stores a null old name.
	 */
	InfoImpl(SchemaRef schemaRef, File file, long millis, SchemaRef oldSchemaRef) {
		this(
			file.getName(),
			schemaRef.name(),
			schemaRef.source().id(),
			millis,
			oldSchemaRef == null ? null : oldSchemaRef.name());
	}

	private InfoImpl(String schemaGscFilepath, String schemaName, String sourceId, long millis, String oldSchemaName) {
		this.schemaPath = schemaGscFilepath;
		this.schemaName = schemaName;
		this.sourceId = sourceId;
		this.millis = millis;
		this.oldSchemaName = oldSchemaName;
	}

	@Override
	public String getSourceId() {
		return this.sourceId;
	}

	@Override
	public String getSchemaName() {
		return this.schemaName;
	}

	@Override
	public String getSchemaPath() {
		return this.schemaPath;
	}

	@Override
	public long getCreated() {
		return this.millis;
	}

	@Override
	public String getOldSchemaName() {
		return this.oldSchemaName;
	}

	@Override
	public void saveState(Config config) {
		config.set(ATTRIBUTE_SOURCE_ID, getSourceId());
		config.set(ATTRIBUTE_SCHEMA_NAME, getSchemaName());
		config.set(ATTRIBUTE_GSC_FILE, getSchemaPath());
		// The time is stored as text; the Config constructor reads it back with getLong.
		config.set(ATTRIBUTE_CREATED, String.valueOf(getCreated()));
		config.set(ATTRIBUTE_OLD_SCHEMA_NAME, getOldSchemaName());
	}
}
