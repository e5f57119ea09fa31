/*
 * Gives a message node's path name, using its zero-based position among its parent's children in
 * place of an empty name whenever ArrayUtils counts it as a generic array element. The two shared
 * instances differ only in whether the parent must have an array definition in the schema. The
 * parent- and root-aware variants ignore their second argument and apply the same rule.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.path.NameProvider;

public final class ArrayIndexingNameProvider implements NameProvider<MessageFieldNode> {
    private static final ArrayIndexingNameProvider IGNORE_SCHEMA_INSTANCE = new ArrayIndexingNameProvider(true);
    private static final ArrayIndexingNameProvider STRICT_SCHEMA_INSTANCE = new ArrayIndexingNameProvider(false);

    /**
     * Obtain an array indexing setting supporting rules-less array elements
     * only when the parent array is recognised in the schema.
     */
    public static ArrayIndexingNameProvider strictSchema() {
        return STRICT_SCHEMA_INSTANCE;
    }

    /**
     * Obtain an array indexing setting supporting rules-less array elements
     * regardless of whether the parent array is recognised in the schema.
     */
    public static ArrayIndexingNameProvider ignoreSchema() {
        return IGNORE_SCHEMA_INSTANCE;
    }

    private final boolean ignoreSchema;

    private ArrayIndexingNameProvider(final boolean ignoreSchema) {
        this.ignoreSchema = ignoreSchema;
    }

    @Override
    public String getName(final MessageFieldNode expected) {

        // Only an exactly empty name is replaced; a null name is returned unchanged. The third
        // unnamed child of an array yields "2".
        if ("".equals(expected.getName())) { //$NON-NLS-1$
            final Integer arrayElementIndex = ArrayUtils.getArrayElementIndex(expected, ignoreSchema);
            if (arrayElementIndex != null) {
                return Integer.toString(arrayElementIndex);
            }
        }

        return expected.getName();
    }

    @Override
    public String getNameGivenParent(final MessageFieldNode actual, final MessageFieldNode expectedParent) {
        // The expected parent plays no part in the result.
        return getName(actual);
    }

    @Override
    public String getNameGivenRoot(final MessageFieldNode actualRoot, final MessageFieldNode expectedRoot) {
        return getName(actualRoot);
    }
}
