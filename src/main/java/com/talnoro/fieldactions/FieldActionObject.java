/*
 * Gives field actions one way to read and write attributes of the object they act on, keyed by
 * FieldActionObjectAttribute, and to copy that object.
 */
package com.talnoro.fieldactions;

/**
 * Apart from providing a standard way for <code>FieldAction</code>s to
 * translate messages, the <code>FieldActionObject</code> provides a template
 * method for supporting attributes from other types of objects.
 *
 *
 */
public interface FieldActionObject
{
    void setAttribute(FieldActionObjectAttribute attributeId, Object value);

    Object getAttribute(FieldActionObjectAttribute attributeId);

    FieldActionObject createCloneObject();

    /**
     * The returned view reports null for VALUE and passes every other lookup to source. It rejects
     * all writes with UnsupportedOperationException and returns itself as its own clone, because
     * it holds no state of its own.
     */
    public static FieldActionObject createNullObject(FieldActionObject source) {
        return new FieldActionObject() {
            @Override
            public void setAttribute(FieldActionObjectAttribute id, Object attribute) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Object getAttribute(FieldActionObjectAttribute id) {
                if (FieldActionObjectAttribute.VALUE == id) {
                    return null;
                }
                return source.getAttribute(id);
            }

            @Override
            public FieldActionObject createCloneObject() {
                return this;
            }
        };
    }
}
