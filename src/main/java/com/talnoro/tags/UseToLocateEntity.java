package com.talnoro.tags;

/**
 * This indicates that the given value should be used to locate an entity
 * within a {@link TagItem}. Typically, this could mean indexing into an array
 * or selecting a named entity.
 * 
 */
public class UseToLocateEntity implements StoreInstruction {
    /**
     * We don't know what this is. It could be an integer used for indexing into
     * an array, or it could be an object that I am not aware of, like perhaps
     * another StoreInstruction
     */
    private final Object value;

    /**
     * Create a UseToLocateEntity item.
     * 
     * @param value
     *            What this value contains is not known.
     */
    public UseToLocateEntity(Object value) {
        // The value is stored as given, with no type check or copy.
        this.value = value;
    }

    /**
     * @return See above
     */
    public Object getValue() {
        return value;
    }
}
