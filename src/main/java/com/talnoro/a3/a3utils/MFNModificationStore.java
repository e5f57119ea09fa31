/*
 * Lets callers ask whether a node had children before some operation removed them.
 */
package com.talnoro.a3.a3utils;

/**
 * The base interface to query changes fired by {@link MessageFieldNode}.
 */
public interface MFNModificationStore {
    /**
     * Identifies whether a node originally had child elements before an operation or not
     * <strong>For instance:</strong> Identifying when a sub-schema can no longer used or replaced by a generic schema.
     * @param n Not <code>null</code> <code>MessageFieldNode</code>
     */
    public boolean hadChildElements(MessageFieldNode n);

    /**
     * Says no node ever had children, for callers that track nothing.
     */
    public final static MFNModificationStore NONE = new MFNModificationStore() {
        @Override
        public boolean hadChildElements(MessageFieldNode n) {
            return false;
        }
    };
}
