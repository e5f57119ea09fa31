/*
 * Wraps a system variable as a tag of the SYSTEM type, taking the tag's name and description from
 * the variable at construction. Value reads, writes and the mutability check go straight to the
 * variable. All instances share one static descriptor and one factory. Default values and action
 * groups are not supported: the getters return null, and their setters and the reset throw
 * UnsupportedOperationException.
 */
package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.AbstractTag;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.DefaultTagFactory;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;

public class SystemTag extends AbstractTag {
    public static final TagDescriptor DESCRIPTOR;

    private static final TagFactory FACTORY;

    private final SystemVariable m_variable;

    static {
        // The descriptor must be assigned first, because the factory built on the next step is
        // given it.
        DESCRIPTOR = new DefaultTagDescriptor(GHMessages.SystemTag_builtIn, "com/talnoro/tags/gui/images/systemtag.gif", 8421376, false); //$NON-NLS-1$

        FACTORY = new DefaultTagFactory(TagType.SYSTEM, DESCRIPTOR);
    }

    public SystemTag(SystemVariable variable) {
        super(variable.getName());
        setDescription(variable.getDescription());
        m_variable = variable;
    }

    public SystemVariable getVariable() {
        return m_variable;
    }

    @Override
    public Object getValue() {
        return m_variable.getValue();
    }

    @Override
    public void setValue(Object data) {
        // SystemVariable's own setValue throws UnsupportedOperationException, so this succeeds
        // only for variables that override it.
        m_variable.setValue(data);
    }

    @Override
    public boolean isMutable() {
        return m_variable.isMutable();
    }

    @Override
    public TagFactory getFactory() {
        return FACTORY;
    }

    @Override
    public TagDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public TagType getType() {
        return TagType.SYSTEM;
    }

    @Override
    public Object getDefaultValue() {
        // A system tag has no default value to fall back on, so callers always get null here.
        return null;
    }

    @Override
    public FieldActionGroup getActionGroup() {
        return null;
    }

    @Override
    public void setActionGroup(FieldActionGroup actionGroup) {
        throw new UnsupportedOperationException(getClass().getName());
    }

    @Override
    public void setDefaultValue(Object data) {
        throw new UnsupportedOperationException(getClass().getName());
    }

    @Override
    public void resetValue() {
        throw new UnsupportedOperationException(getClass().getName());
    }
}
