package com.talnoro.records;

import com.talnoro.fieldactions.value.formatting.FormattingModel;

/**
 * One field of a record layout.
 */
public interface RecordField {

    /**
     * Whether a field is always present in a record.
     */
    enum Inclusion {
        /** Always present. */
        Mandatory,
        /** May be absent. */
        Optional,
        /** Present only when a condition on the record holds. */
        Conditional
    }

    /**
     * @return the id the field is registered under.
     */
    String getId();

    /**
     * @return the description of the field.
     */
    String getInfo();

    /**
     * @return the formatting of the field's value, including its length.
     */
    FormattingModel getFormat();

    /**
     * @return whether the field is always present.
     */
    Inclusion getInclusion();

    /**
     * @return true if the field's count refers to a repeating value, making its length vary.
     */
    boolean containsRepeatingReferences();

    /**
     * @return true if the field only groups other fields and has no bytes of its own.
     */
    boolean isGroupingField();

    /**
     * @return the value the field takes when none is given, or null.
     */
    String getDefaultValue();
}
