/*
 * Describes a schema source backed by a .NET assembly file and builds its schema on demand.
 * refreshSchema returns the schema cached under the source ID unless none is cached or the source
 * reports itself stale. A rebuild runs the native prerequisite check, lets DotNetURISchemaCreator
 * turn the file into a schema, names it after the ID and caches it.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A schema source for Microsofts .NET Framework
 * <i>.exe</i>, <i>.dll</i> or <i>.cab</i> files
 * can be used as a schema source
 *
 */
public class DotNetObjectSchemaSource extends AbstractSchemaSource {
	public static final SchemaType TYPE = new SchemaType(".NET Object", GHMessages.DotNetObjectSchemaSource_schemaTypeDisplayName); //$NON-NLS-1$	
	/**
	 * Read-only list of file extensions, without dots, that the template factory passes on for
	 * this source type.
	 */
	public static final List<String> EXTENSIONS;
	static {
		List<String> temp = new ArrayList<String>();
		temp.add("exe"); //$NON-NLS-1$
		temp.add("dll"); //$NON-NLS-1$
		temp.add("cab"); //$NON-NLS-1$
		EXTENSIONS = Collections.unmodifiableList(temp);
	}

	public DotNetObjectSchemaSource(Config config) {
		super(config);
	}

	/**
	 * Absolute file path of the source URI; new File(URI) throws IllegalArgumentException for
	 * anything but an absolute file: URI.
	 */
	public String getAssemblyPath() {
		return new File(getURI()).getAbsolutePath();
	}

	@Override
	public SchemaType getType() {
		return TYPE;
	}

	@Override
	public Schema refreshSchema(SchemaWarningHandler handler) throws Exception {
		Schema cachedSchema = SchemaSourceUtils.loadSchema(getID());
		if (cachedSchema == null || isStale()) {
			return buildAndCacheSchema(handler);
		} else {
			return cachedSchema;
		}
	}

	private Schema buildAndCacheSchema(SchemaWarningHandler handler) throws Exception{
		Schema schema = buildSchema(handler);
		SchemaSourceUtils.storeSchema(getID(), schema);
		return schema;
	}

	private Schema buildSchema(SchemaWarningHandler handler) throws Exception {
		GHDotNetUtils.prerequisiteCheck();
		Schema schema = DotNetURISchemaCreator.createSchema(getURI(), handler);
		if (schema != null) {
			schema.setName(getID());
		}
		return schema;
	}
}
