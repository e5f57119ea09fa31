/*
 * Editor with no editing behaviour of its own, used for actions that carry no value to change.
 */
package com.talnoro.fieldactions;

import com.talnoro.tags.TagDataStore;

class NonEditableFieldActionComponent extends FieldActionComponent {
    NonEditableFieldActionComponent(final FieldAction fieldAction, final TagDataStore tagDataStore) {
        super(fieldAction, tagDataStore);
    }
}
