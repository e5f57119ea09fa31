/*
 * Stores tags in memory by name and fires added, updated and removed events on changes. Every
 * per-name getter goes through getTag, so an unknown or null name becomes TagNotFoundException.
 * Tags can be loaded from DOM child elements, copied from another store, or created with newValue,
 * which builds a user tag and passes it to add.
 */
package com.talnoro.tags;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.tags.user.UserTagFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultTagDataStore extends AbstractTagDataStore {
    /**
     * ConcurrentHashMap rejects null keys, which is why contains and getTag check for null before
     * touching the map.
     */
    protected final Map<String,Tag> m_tags = new ConcurrentHashMap<>();

    //XMLProps format:
    //<ATTRIBUTE name="QWHJQPOFOK">amdnmnd</ATTRIBUTE>
    //<ATTRIBUTE isList="true" name="QWHJQPOFOK">amdnmnd</ATTRIBUTE>
    //<ATTRIBUTE isList="true" name="QWHJQPOFOK"><ITEM>amdnmnd</ITEM></ATTRIBUTE>
    private static boolean isListTag(NamedNodeMap attr) {
        Node item = attr.getNamedItem("isList");
        if(item != null)
        {
            // Boolean.valueOf is true only for "true", ignoring case. Any other text counts as a
            // non-list.
            return Boolean.valueOf(item.getNodeValue());
        }
        return false;
    }
    
    public DefaultTagDataStore() {

    }

    /**
     * Constructs a default tag data store for the given DOM node.
     * 
     * @param node the node
     * @throws DOMException
     */
    public DefaultTagDataStore(Node node) throws DOMException {
        NodeList nodes = node.getChildNodes();

        for(int i = 0; i < nodes.getLength(); i++) {
            try {
                // A child without attributes, such as a text node, gives null here. The
                // NullPointerException that follows is caught below, so that child is skipped and
                // loading continues.
                NamedNodeMap attr = nodes.item(i).getAttributes();

                String name = attr.getNamedItem("name").getNodeValue();

                //property is a list of values 
                if (isListTag(attr)) {                
                    List<String> value = new ArrayList<String>();                
                    NodeList childNodes = nodes.item(i).getChildNodes();
                    int count = childNodes.getLength();                
                    for (int j = 0; j < count; ++j) {                    
                        // Every child node is collected, including whitespace text nodes. Plain
                        // text inside the element gives a one-element list.
                        String childValue = childNodes.item(j).getTextContent();
                        value.add(childValue);
                    }
                    newValue(name, null, value);
                }                 
                else
                {    
                    // An empty element has no first child, which throws here and is logged, so
                    // that tag is not created.
                    String value = nodes.item(i).getChildNodes().item(0).getTextContent();                
                    newValue(name, null, value);
                }
            } catch (RuntimeException re) {
                LoggerFactory.getLogger(DefaultTagDataStore.class.getName()).log(Level.ERROR, re, null);
            }
        }
    }

    public DefaultTagDataStore(TagDataStore src) {
        this(src, src.getNames());
    }
    
    public DefaultTagDataStore(TagDataStore src, Iterable<String> names) {
        // Indexed names collapse to their base name, so each tag is copied once. The base name
        // must exist in src or TagNotFoundException is thrown.
        for (String tagName : X_getUniqueTagNames(names)) {            
            // A clone of each source tag is stored, not the source instance.
            add(src.getTag(tagName).clone());
        }
    }
    
    private static Set<String> X_getUniqueTagNames(Iterable<String> names) {
      Set<String> ret = new LinkedHashSet<String>();
      for (String tagName : names) {
        // Keeps only the name part of the name/index pair. LinkedHashSet drops repeats but keeps
        // first-seen order.
        ret.add(TagUtils.getNameAndIndex(tagName).getFirst());
      }
      return ret;
    }
    
    @Override
    public void add(Tag tag) {
        if (tag.getName() == null) {
            throw new IllegalArgumentException(GHMessages.DefaultTagDataStore_nullTagNameMessage);
        }
        // put returns the replaced tag, so re-adding an existing name fires an update instead of
        // an add.
        if (m_tags.put(tag.getName(), tag) == null) {
            fireValueAdded(tag.getName());
        } else {
            fireValueUpdated(tag.getName());
        }
    }

    @Override
    public boolean canCreate(String name) {
        if (name == null) {
            return false;
        }
        return super.canCreate(name);
    }

    public boolean contains(String name) {
        if (name == null) {
            return false;
        }
        return m_tags.containsKey(name);
    }

    public void dispose() {
    }

    public FieldActionGroup getActionGroup(String name) throws TagNotFoundException {
        return getTag(name).getActionGroup();
    }

    public Object getDefaultValue(String name) throws TagNotFoundException {
        return getTag(name).getDefaultValue();
    }

    public String getDescription(String name) throws TagNotFoundException {
        return getTag(name).getDescription();
    }
    
    @Override
    public TagDescriptor getDescriptor(String tagName) throws TagNotFoundException {
        return getTag(tagName).getDescriptor();
    }

    public TagFactory getFactory(String name) throws TagNotFoundException {        
        return getTag(name).getFactory();
    }
    
    public Set<String> getNames() {
        // .. just return a copy
        return new HashSet<String>(m_tags.keySet());
    }

    public SystemVariable getSystemVariable(String name) throws TagNotFoundException {
        try {
            // Any failure, including ClassCastException when the tag is not a SystemTag, is
            // reported as TagNotFoundException.
            SystemTag sysTag = (SystemTag) getTag(name);
            return sysTag.getVariable();
        } catch (Exception ex) {
            throw new TagNotFoundException(name);
        }
    }

    public Tag getTag(String name) throws TagNotFoundException {
        Tag tag = null;
        if (name != null) {
            tag = m_tags.get(name);
        }
        if (tag == null) {
            throw new TagNotFoundException(name);
        }
        return tag;
    }
    
    public TagType getType(String tagName) throws TagNotFoundException {
        return getTag(tagName).getType();
    }

    public final Object getValue(String name, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
        Tag tag = getTag(name);
        if (tag.getActionGroup() != null) {
            // The tag's action group runs before the value is read, with the tag itself as the
            // field action object, so the returned value reflects that processing.
            tag.getActionGroup().process(context, resultSet, sourceObject, tag.asInstanceOf(FieldActionObject.class));
        }
        return tag.getValue();
    }

    public boolean isMutable(String name) throws TagNotFoundException {
        return getTag(name).isMutable();
    }

    public void newValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties) {
        add(TagDataStores.newTag(UserTagFactory.create(properties), name, description, defaultValue, actionGroup, properties));
    }

    public void remove(String name) {
        try {
            // Only mutable tags are removed, and only they fire a removal event. Unknown names are
            // ignored silently.
            if (isMutable(name)) {
                m_tags.remove(name);
                fireValueRemoved(name);
            }
        } catch (TagNotFoundException tnfe) {
        }
    }

    public void resetValue(String name) throws TagNotFoundException {
        // No listener event is fired here, unlike setValue.
        getTag(name).resetValue();
    }

    public void setValue(String name, Object value) throws TagNotFoundException {
        getTag(name).setValue(value);
        fireValueUpdated(name);
    }

    public int size() {
        return m_tags.size();
    }

    @Override
    public String toString() {
        return m_tags.toString();
    }        
    
}
