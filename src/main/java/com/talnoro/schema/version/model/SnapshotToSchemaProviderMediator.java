/*
 * Copies snapshot schemas into a schema provider as read-only schemas, whichever side appears
 * first. install registers this object with both sides. When the registry attaches a resolver, the
 * schema is added if the provider already knows its source. When the provider adds a source, every
 * snapshot reference already registered for that source is added.
 */
package com.talnoro.schema.version.model;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaProviderEvent;
import com.talnoro.schema.SchemaProviderListener;
import com.talnoro.schema.SchemaSource;

import java.util.Collection;

public class SnapshotToSchemaProviderMediator implements SchemaProviderListener, SnapshotListener {
	/**
	 * A private object used as the read-only owner token, unique to this mediator instance.
	 */
	private final Object owner = new Object();
	private final SnapshotRegistry snapshotRegistry;
	private final SchemaProvider schemaProvider;

	public SnapshotToSchemaProviderMediator(SnapshotRegistry snapshotRegistry, SchemaProvider schemaProvider) {
		this.snapshotRegistry = snapshotRegistry;
		this.schemaProvider = schemaProvider;
	}

	@Override
	public void schemaProviderUpdated(SchemaProviderEvent event) {
		// All other event types are ignored.
		if (event.getType() == SchemaProviderEvent.Type.SCHEMA_SOURCE_ADDDED) {
			SchemaSource source = event.getSchemaSource();
			SchemaSourceRef ref = SchemaSourceRefFactory.valueOf(source.getID());

			Collection<SchemaRef> trees = snapshotRegistry.getSchemaRefs(ref);
			for (SchemaRef schema : trees) {
				addSchema(schema);
			}
			return;
		}
	}

	@Override
	public void addSchemaResolver(SnapshotRegistry source, SchemaRef ref) {
		String sourceId = ref.source().id();
		if (schemaProvider.getSource(sourceId) != null) {
			addSchema(ref);
		}
	}

	private void addSchema(SchemaRef schema) {
		// Skips schemas that are already read-only, so a schema this method has locked is not
		// replaced again. Otherwise the steps run in order: remove the old entry, add the resolved
		// snapshot, then lock it.
		if (!schemaProvider.isReadOnly(schema.name())) {
			schemaProvider.removeSchema(schema.name());
			// The resolver is looked up by a reference that came from the registry itself, so it
			// is expected to be present.
			schemaProvider.addSchema(schema.source().id(), snapshotRegistry.getSchemaResolver(schema).get());
			schemaProvider.setReadOnly(schema.name(), owner, true);
		}
	}

	public void install() {
		snapshotRegistry.addSnapshotListener(this);
		schemaProvider.addSchemaProviderListener(this);
	}

}
