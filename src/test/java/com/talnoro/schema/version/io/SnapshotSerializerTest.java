/*
 * Checks that snapshots written into a group/version folder tree under a temporary root are read
 * back by restoreState into a fresh snapshot registry and a fresh version registry. Saving goes
 * through a serialiser built on its own registry, and restoring fills new registries, so the
 * assertions see only what was stored on disk. The tests also cover an info file that cannot be
 * parsed, which saving leaves untouched, and broken or absent roots, which yield no groups.
 * Infos.loadInfo is called on the root/group/version folders directly to check the files that a
 * save leaves behind.
 */
package com.talnoro.schema.version.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.lang.Visitors;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.version.model.SchemaGroup;
import com.talnoro.schema.version.model.SchemaGroupFactory;
import com.talnoro.schema.version.model.SchemaGroupVersion;
import com.talnoro.schema.version.model.SchemaGroupVersionFactory;
import com.talnoro.schema.version.model.SchemaRef;
import com.talnoro.schema.version.model.SchemaRefFactory;
import com.talnoro.schema.version.model.SchemaSourceRef;
import com.talnoro.schema.version.model.SchemaSourceRefFactory;
import com.talnoro.schema.version.model.SchemaVersionRegistryImpl;
import com.talnoro.schema.version.model.SnapshotRegistryImpl;
import com.talnoro.schema.version.model.VersionFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Snapshots saved per group and version are read back into fresh registries.
 */
class SnapshotSerializerTest {

    /**
     * JUnit makes a new temporary directory for each test and removes it afterwards, so every test
     * starts from an empty snapshot root.
     */
    @TempDir
    Path root;

    /**
     * The schema's name is its only set property; the round trip test reads that name back to
     * confirm which schema was restored for a ref.
     */
    private static Schema schema(String name) {
        Schema schema = SchemaElementFactory.createSchema();
        schema.setName(name);
        return schema;
    }

    /**
     * Three snapshots across two groups and two sources, with one snapshot following an earlier
     * one, cover group listing, per-source lookup, reverse lookup and the stored info record.
     */
    @Test
    void groupsAndVersionsWrittenAreReadBackTheSame() throws Exception {
        SchemaSourceRef src1 = SchemaSourceRefFactory.valueOf("src1");
        SchemaSourceRef src2 = SchemaSourceRefFactory.valueOf("src2");
        SchemaGroup orders = SchemaGroupFactory.valueOf("orders");
        SchemaGroup billing = SchemaGroupFactory.valueOf("billing");
        SchemaGroupVersion orders1 = SchemaGroupVersionFactory.valueOf(orders, VersionFactory.valueOf("1"));
        SchemaGroupVersion orders2 = SchemaGroupVersionFactory.valueOf(orders, VersionFactory.valueOf("2"));
        SchemaGroupVersion billing1 = SchemaGroupVersionFactory.valueOf(billing, VersionFactory.valueOf("1"));
        SchemaRef a = SchemaRefFactory.valueOf(src1, "snapA");
        SchemaRef b = SchemaRefFactory.valueOf(src1, "snapB");
        SchemaRef c = SchemaRefFactory.valueOf(src2, "snapC");

        // The registry handed to the serialiser is thrown away afterwards, so every later
        // assertion depends on the files alone.
        SnapshotSerializer.Serialiser serialiser = SnapshotSerializer.createSnapshotSerializer(new SnapshotRegistryImpl(), root.toFile());
        serialiser.save(orders1, a, schema("snapA"), null);
        // The last argument is the ref this snapshot follows; b follows a, and the info record of
        // orders/2 later names snapA as its old schema.
        serialiser.save(orders2, b, schema("snapB"), a);
        serialiser.save(billing1, c, schema("snapC"), null);

        SnapshotRegistryImpl snapshots = new SnapshotRegistryImpl();
        SchemaVersionRegistryImpl versions = new SchemaVersionRegistryImpl();
        // restoreState takes the root as a path string, not a File.
        SnapshotSerializer.restoreState(snapshots, versions, root.toString());

        // Both sides are compared as sets, so the order in which groups and versions come back
        // does not matter.
        assertEquals(Set.of(orders, billing), new HashSet<>(versions.getGroups()));
        assertEquals(Set.of(orders1, orders2), new HashSet<>(versions.getVersions(orders)));
        // Lookup is keyed by group version and source: src1 gives a under orders1 and b under
        // orders2.
        assertEquals(a, versions.getSchema(orders1, src1));
        assertEquals(b, versions.getSchema(orders2, src1));
        // The reverse lookup from a ref finds the group version it was saved under.
        assertEquals(billing1, versions.getVersion(c));
        // The restored resolver supplies the schema itself, and its name shows it is the one saved
        // for b.
        assertEquals("snapB", snapshots.getSchemaResolver(b).get().getName());
        assertTrue(snapshots.hasSchemaResolver(c));

        List<Info> infos = new ArrayList<>();
        // Reading orders/2 directly shows the on-disk layout is root, then group name, then
        // version text.
        Infos.loadInfo(new File(new File(root.toFile(), "orders"), "2"), Visitors.of(infos));
        // One save into that version folder leaves exactly one record.
        assertEquals(1, infos.size());
        assertEquals("src1", infos.get(0).getSourceId());
        assertEquals("snapA", infos.get(0).getOldSchemaName());
        // The schema path in the record is relative to the version folder, and the file it names
        // must exist.
        assertTrue(new File(new File(new File(root.toFile(), "orders"), "2"), infos.get(0).getSchemaPath()).isFile());
    }

    @Test
    void savingASnapshotKeepsAnInfoFileThatCannotBeRead() throws Exception {
        // A malformed .config is placed in orders/1 before anything is saved there.
        Path version = Files.createDirectories(root.resolve("orders").resolve("1"));
        Files.writeString(version.resolve(".config"), "<config><broken");

        SchemaGroupVersion orders1 = SchemaGroupVersionFactory.valueOf(SchemaGroupFactory.valueOf("orders"), VersionFactory.valueOf("1"));
        SchemaRef a = SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("src1"), "snapA");
        SnapshotSerializer.createSnapshotSerializer(new SnapshotRegistryImpl(), root.toFile()).save(orders1, a, schema("snapA"), null);

        // The file keeps its exact text, so a save leaves an info file it cannot parse as it was.
        assertEquals("<config><broken", Files.readString(version.resolve(".config")));
    }

    @Test
    void aBrokenInfoFileOrMissingRootGivesNoSnapshots() throws Exception {
        Path version = Files.createDirectories(root.resolve("orders").resolve("1"));
        Files.writeString(version.resolve(".config"), "<config><broken");

        List<Info> infos = new ArrayList<>();
        // Loading the malformed file returns normally and visits no record.
        Infos.loadInfo(version.toFile(), Visitors.of(infos));
        assertTrue(infos.isEmpty());

        SchemaVersionRegistryImpl versions = new SchemaVersionRegistryImpl();
        // The only version folder holds the unreadable file, so restoring registers no group.
        SnapshotSerializer.restoreState(new SnapshotRegistryImpl(), versions, root.toString());
        assertTrue(versions.getGroups().isEmpty());
        // A root that does not exist is accepted as well and adds nothing.
        SnapshotSerializer.restoreState(new SnapshotRegistryImpl(), versions, root.resolve("absent").toString());
        assertFalse(versions.getGroups().iterator().hasNext());
    }
}
