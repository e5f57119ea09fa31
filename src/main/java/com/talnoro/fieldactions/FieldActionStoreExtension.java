/*
 * A field action extension that also builds the editor component for a store action, given the tag
 * data store.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;

public interface FieldActionStoreExtension extends FieldActionExtension {
    public com.talnoro.fieldactions.store.ExpressionComponent createStoreActionComponent( final StoreAction action, final TagDataStore tagDataStore );
}
