/*
 * Creates value tags and basic editors that all share one fixed type and descriptor.
 */
package com.talnoro.tags;

import com.talnoro.tags.ui.tagEditor.BasicTagEditor;
import com.talnoro.tags.ui.tagEditor.TagEditor;
import com.talnoro.tags.user.ValueTag;

public class DefaultTagFactory implements TagFactory {
    private final TagType m_type;
    private final TagDescriptor m_descriptor;
    
    public DefaultTagFactory(TagType type, TagDescriptor descriptor) {        
        m_type = type;
        m_descriptor = descriptor;
    }

    @Override
    public TagEditor createEditor() {
        return new BasicTagEditor(this, m_descriptor);
    }
        
    public Tag createTag(String name) {
        // Each tag is an anonymous ValueTag subclass that reports this factory's type and
        // descriptor and names this factory as its creator, so later getFactory calls on the tag
        // return here.
        return new ValueTag(name) {            
            
            @Override
            public TagType getType() {
                return DefaultTagFactory.this.m_type;
            }

            @Override
            public TagDescriptor getDescriptor() {
                return DefaultTagFactory.this.m_descriptor;
            }

            @Override
            public TagFactory getFactory() {
                return DefaultTagFactory.this;
            }

            
        };
    }

}
