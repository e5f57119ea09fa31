/*
 * Base for named tags. It fixes a non-blank name at construction and holds a description and an
 * enabled flag. It supplies a shared clone, an XML-like string form and a FieldActionObject view.
 * Value storage comes from subclasses through the Tag methods getValue, setValue and
 * getDefaultValue, which both the view and toString call.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.type.NativeTypes;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Simple base tag to avoid repetition on the abstract methods.
 */
public abstract class AbstractTag
implements Tag, Cloneable, Serializable
{
    /** Basic Tag required "as instance of"- implementation. */
    private final static class TagAsFieldActionObject
    implements FieldActionObject
    {

        /**
         * Reads and writes go straight through to this tag; no value is copied into the view.
         */
        private final Tag self;

        public TagAsFieldActionObject(Tag self){
            this.self = self;
        }

        @Override
        public FieldActionObject createCloneObject(){
            return null;
        }

        @Override
        public Object getAttribute(FieldActionObjectAttribute id){
            // Only VALUE, TYPE and NAME are answered. TYPE always reports the native string type
            // whatever the value holds, and any other attribute gives null.
            if (id.equals(FieldActionObjectAttribute.VALUE)){
                return self.getValue();

            }else if (id.equals(FieldActionObjectAttribute.TYPE)){
                return NativeTypes.STRING.getInstance();

            }else if (id.equals(FieldActionObjectAttribute.NAME)){
                return self.getName();
            }
            return null;
        }

        @Override
        public void setAttribute(FieldActionObjectAttribute id, Object attribute){
            // Only VALUE is writable; other attributes are silently ignored.
            if (id.equals(FieldActionObjectAttribute.VALUE)){
                self.setValue(attribute);
            }
        }

    }

    private String m_description;
    private boolean m_enabled = true;
    private final String m_name;

    public AbstractTag(final String name)
    {
        // Null, empty and whitespace-only names such as "  " are all rejected.
        if ( StringUtils.isBlank( name ) ) {
            throw new IllegalArgumentException( "tag name can not be blank" );
        }

        m_name = name;
    }

    @Override
    public final <T>T asInstanceOf(final Class<T> clazz){
        // Only an exact match on FieldActionObject gives a result, and a new view is created on
        // each call; any other class gives null.
        if (FieldActionObject.class.equals(clazz)){
            return clazz.cast(new TagAsFieldActionObject(this));
        }
        return null;
    }

    @Override
    public final String getDescription() { return m_description == null ? "" : m_description; }

    @Override
    public final String getName() { return m_name == null ? "" : m_name; }

    @Override
    public final boolean isEnabled() { return m_enabled; }

    @Override
    public final void setDescription(String description) { m_description = description; }

    @Override
    public final void setEnabled(boolean enabled) { m_enabled = enabled; }

    @Override
    public final Tag clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the name, the description and
            // any field objects of subclasses.
            return (Tag)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final String toString() {

        // getDefaultValue is called twice. For name "x", default 5 and value 7 the result is "<x
        // default=\"5\">7</x>"; with no default it is "<x>7</x>".
        final String defValue = ( getDefaultValue() == null ? ""
                : " default=\"" + getDefaultValue() + "\"" );

        return "<" + getName() + defValue + ">" + getValue() + "</" + getName() + ">";
    }

}
