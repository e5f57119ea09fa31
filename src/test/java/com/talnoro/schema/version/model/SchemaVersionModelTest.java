/*
 * Checks that schema groups, sources, refs and group versions behave as values compared by their
 * text, that the factories reject null, empty or space-led names, and that setting a null provider
 * in the snapshot registry removes a ref's resolver.
 */
package com.talnoro.schema.version.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Schema groups, versions and refs are values named by checked text.
 */
class SchemaVersionModelTest {

    @Test
    void groupsAndSourcesAreEqualByNameAndId() {
        // Groups built separately from the same name are equal and share a hash code, so they can
        // act as the same map key.
        assertEquals(SchemaGroupFactory.valueOf("orders"), SchemaGroupFactory.valueOf("orders"));
        assertEquals(SchemaGroupFactory.valueOf("orders").hashCode(), SchemaGroupFactory.valueOf("orders").hashCode());
        // Groups order by name: a comes before b.
        assertTrue(SchemaGroupFactory.valueOf("a").compareTo(SchemaGroupFactory.valueOf("b")) < 0);
        SchemaRef ref = SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("src1"), "orders.xsd");
        assertEquals(ref, SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("src1"), "orders.xsd"));
        // A ref is identified by source and name together; the same name under src2 is a different
        // ref.
        assertNotEquals(ref, SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("src2"), "orders.xsd"));
        // The text form joins group and version with a hyphen: orders and 2 give orders-2.
        assertEquals("orders-2", SchemaGroupVersionFactory.valueOf(SchemaGroupFactory.valueOf("orders"), VersionFactory.valueOf("2")).toString());
    }

    @Test
    void badNamesAreRejected() {
        // A null name fails with NullPointerException, while an empty name or one with a leading
        // space fails with IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> SchemaGroupFactory.valueOf(null));
        assertThrows(IllegalArgumentException.class, () -> SchemaGroupFactory.valueOf(""));
        assertThrows(IllegalArgumentException.class, () -> SchemaGroupFactory.valueOf(" orders"));
        assertThrows(NullPointerException.class, () -> SchemaSourceRefFactory.valueOf(null));
    }

    @Test
    void aNullProviderRemovesTheResolverOfARef() {
        SnapshotRegistryImpl registry = new SnapshotRegistryImpl();
        SchemaRef ref = SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("src1"), "orders.xsd");
        // A resolver is registered first, so the null provider in the next call has an entry to
        // remove.
        registry.setSchemaResolver(ref, () -> null, 1);
        registry.setSchemaResolver(ref, null, 2);
        assertFalse(registry.hasSchemaResolver(ref));
    }
}
