/*
 * Lists the columns a tag table can show. Each constant supplies its localized header through
 * toString and extracts its cell value from a Tag through getValue.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.user.UserTag;

enum TdsTableColumn {

    NAME {
        @Override
        public String toString() {
            return GHMessages.TdsTableColumn_name;
        }

        @Override
        public Object getValue(Tag t) {
            return t.getName();
        }

    },
    DEFAULT_VALUE {
        @Override
        public String toString() {
            return GHMessages.TdsTableColumn_defaultValue;
        }

        @Override
        public Object getValue(Tag t) {

            // Only user tags with no default get the literal "is_null". For other tag types a null
            // default is returned as is.
            if (t instanceof UserTag && t.getDefaultValue() == null) {
                return "is_null";
            }
            return  t.getDefaultValue();
        }
    },
    DESCRIPTION {

        @Override
        public String toString() {
            return GHMessages.TdsTableColumn_description;
        }

        @Override
        public Object getValue(Tag t) {
            return t.getDescription();
        }
    };

    abstract Object getValue(Tag t);

}
