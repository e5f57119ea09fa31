/*
 * Decides, per message node, whether missing tag data should be stored as null. Each constant maps
 * a node to a possibly stricter constant: REPEATING_OPTIONAL becomes OPTIONAL on a repeating node,
 * OPTIONAL becomes TRUE on an optional node, and FALSE and TRUE never change. DEFAULT is
 * REPEATING_OPTIONAL unless the store.missing system property is "false" in any letter case, read
 * once when the class loads.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.function.Function;

/**
 * <p>
 * An abstraction of a boolean payload which is useful to ask questions of.
 * </p>
 */
enum StoreMissingAsNull implements Function<MessageFieldNode, StoreMissingAsNull> {
    /**
     * <p>Store no data when a message node is absent during compose.
     */
    FALSE {
        @Override
        public StoreMissingAsNull apply(MessageFieldNode t) {
            return this;
        }
    },
    /**
     * <p>
     * Store a placeholder for each instance of a repeating node when composing
     * a message at run time.
     * </p>
     */
    REPEATING_OPTIONAL {
        @Override
        public StoreMissingAsNull apply(MessageFieldNode t) {
            // A non-repeating node leaves the value unchanged; a repeating one moves it a step
            // closer to TRUE, which needs an optional node next.
            return t.isRepeatingNode() ? StoreMissingAsNull.OPTIONAL : this;
        }
    },
    OPTIONAL {
        @Override
        public StoreMissingAsNull apply(MessageFieldNode t) {
            // Reaches TRUE only for an optional node; otherwise stays OPTIONAL.
            return t.isOptional() ? TRUE : this;
        }
    },
    TRUE {
        @Override
        public StoreMissingAsNull apply(MessageFieldNode t) {
            return this;
        }
    };

    /**
     * <p>
     * Flag indicating whether null data should be stored when tag data is
     * absent and the field is optional or unbounded.
     * </p>
     * <p>
     * Defaults to {@link #REPEATING_OPTIONAL}.
     * </p>
     */
    public static final StoreMissingAsNull DEFAULT = "FALSE".equalsIgnoreCase(System.getProperty("store.missing"))
            ? StoreMissingAsNull.FALSE
            : StoreMissingAsNull.REPEATING_OPTIONAL;
}
