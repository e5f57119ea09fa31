/*
 * Persists schema snapshots in a folder tree laid out as root/group/version and rebuilds the
 * registries from that tree. restoreState walks the visible group and version folders and, for
 * each index entry, registers a loader with the snapshot registry and links the schema to its
 * group version. The Serialiser from createSnapshotSerializer works the other way: it writes a
 * schema to a uniquely named .gsc file, appends an index entry and registers a resolver.
 * createFurtherSnapshotSchemaRef renames a schema to a fresh unique name and returns the matching
 * reference.
 */
package com.talnoro.schema.version.io;

import com.talnoro.lang.Providers;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSerialiser;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.schema.version.model.SchemaGroup;
import com.talnoro.schema.version.model.SchemaGroupFactory;
import com.talnoro.schema.version.model.SchemaGroupVersion;
import com.talnoro.schema.version.model.SchemaGroupVersionFactory;
import com.talnoro.schema.version.model.SchemaRef;
import com.talnoro.schema.version.model.SchemaRefFactory;
import com.talnoro.schema.version.model.SchemaSourceRef;
import com.talnoro.schema.version.model.SchemaSourceRefFactory;
import com.talnoro.schema.version.model.SchemaVersionRegistry;
import com.talnoro.schema.version.model.SnapshotRegistry;
import com.talnoro.schema.version.model.VersionFactory;

import java.io.File;
import java.rmi.server.UID;

public class SnapshotSerializer {

	public static void restoreState(final SnapshotRegistry snapshotRegistry, final SchemaVersionRegistry schemaVersionRegistry, String rootPath) {
		File rootDir = new File(rootPath);
		// Nothing is restored when the root is missing, is not a directory, is hidden or has a
		// dot-prefixed name.
		if (isWalkable(rootDir)) {
			restoreState(snapshotRegistry, schemaVersionRegistry, rootDir);

		}
	}

	private static boolean isWalkable(final File dir) {
		// The same filter applies at every level, so hidden or dot-named group and version folders
		// are never read.
		return dir.isDirectory() && !dir.isHidden() && !dir.getName().startsWith("."); //$NON-NLS-1$
	}

	private static void restoreState(SnapshotRegistry snapshotRegistry, SchemaVersionRegistry schemaVersionRegistry, File root) {
		File[] schemaPaths = root.listFiles();
		for (File schemaPath : schemaPaths) {
			if (isWalkable(schemaPath)) {
				restoreSchemaGroupState(snapshotRegistry, schemaVersionRegistry, schemaPath);

			}
		}
	}

	private static void restoreSchemaGroupState(SnapshotRegistry snapshotRegistry, SchemaVersionRegistry schemaVersionRegistry, File schemaPath) {
		// The folder name is taken as the group name, matching getVersionFolder, which writes
		// under group().name().
		SchemaGroup schemaGroup = SchemaGroupFactory.valueOf(schemaPath.getName());
		for (File versionPath : schemaPath.listFiles()) {
			if (isWalkable(versionPath)) {
				restoreSchemaGroupVersionState(snapshotRegistry, schemaVersionRegistry, schemaGroup, versionPath);
			}
		}
	}

	private static void restoreSchemaGroupVersionState(final SnapshotRegistry snapshotRegistry, final SchemaVersionRegistry schemaVersionRegistry, SchemaGroup schemaGroup, final File versionPath) {
		// The folder name is parsed back into a version, mirroring version().text() in
		// getVersionFolder.
		final SchemaGroupVersion schemaGroupVersion = SchemaGroupVersionFactory.valueOf(schemaGroup, VersionFactory.valueOf(versionPath.getName()));
		Infos.loadInfo(versionPath, new Visitor<Info>() {

			@Override
			public void visit(Info info) {
				SchemaSourceRef schemaSourceRef = SchemaSourceRefFactory.valueOf(info.getSourceId());
				SchemaRef schemaRef = SchemaRefFactory.valueOf(schemaSourceRef, info.getSchemaName());

				// The stored path is only a file name, so it is resolved against this version
				// folder.
				File schemaFile = new File(versionPath, info.getSchemaPath());
				// A loader for the file is registered instead of a loaded schema, together with
				// the creation time recorded in the index.
				snapshotRegistry.setSchemaResolver(schemaRef, SchemaSourceUtils.loadSchemaLazy(schemaFile), info.getCreated());
				schemaVersionRegistry.addSchema(schemaGroupVersion, schemaRef);
			}
		});
	}

	public static Serialiser createSnapshotSerializer(final SnapshotRegistry snapshotRegistry, final File root) {
		return new Serialiser() {

			@Override
			public void save(SchemaGroupVersion schemaGroupVersion, SchemaRef schemaRef, Schema schema, SchemaRef oldSchemaRef) throws Exception {
				File versionPath = getVersionFolder(root, schemaGroupVersion);
				versionPath.mkdirs();
				// createTempFile picks a name not yet used in the folder, so repeated saves never
				// overwrite an earlier snapshot file.
				File schemaFile = File.createTempFile("schema", ".gsc", versionPath); //$NON-NLS-1$ //$NON-NLS-2$

				SchemaSerialiser serialiser = new SchemaSerialiser();
				serialiser.serialise(schemaFile, schema);

				// The index entry and the registry both receive this one timestamp, so a later
				// restore reports the same creation time.
				long snapshotTime = System.currentTimeMillis();
				Infos.addInfo(schemaFile, new InfoImpl(schemaRef, schemaFile, snapshotTime, oldSchemaRef));
				// The in-memory schema is wrapped together with a loader for the saved file, so
				// the resolver can reload from disk if the weak reference no longer holds it.
				snapshotRegistry.setSchemaResolver(schemaRef, Providers.cacheUsingWeakRef(schema, SchemaSourceUtils.loadSchemaLazy(schemaFile)), snapshotTime);
			}

			@Override
			public SnapshotRegistry getSnapshotRegistry() {
				return snapshotRegistry;
			}

		};
	}



	public static SchemaRef createFurtherSnapshotSchemaRef(SchemaSourceRef schemaSourceRef, Schema schema) {
		// The generated UID string becomes the schema's name as well as the reference's, so call
		// this before saving for the written copy to carry the new name.
		String schemaName = new UID().toString();
		schema.setName(schemaName);
		return SchemaRefFactory.valueOf(schemaSourceRef, schemaName);
	}

	private static File getVersionFolder(final File root, SchemaGroupVersion schemaGroupVersion) {
		// For example, group "orders" and version text "1.2" give root/orders/1.2; the restore
		// walk parses these names back, so both must round-trip.
		return new File(new File(root,schemaGroupVersion.group().name()), schemaGroupVersion.version().text());
	}

	public interface Serialiser {
		void save(SchemaGroupVersion schemaGroupVersion, SchemaRef schemaRef, Schema schema, SchemaRef oldSchemaRef) throws Exception;
		SnapshotRegistry getSnapshotRegistry();
	}



}
