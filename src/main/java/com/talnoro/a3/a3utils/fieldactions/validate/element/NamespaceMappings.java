/*
 * Keeps an ordered list of three-string records: received prefix, mapped prefix and URI, placed at
 * the index constants below. The raw ArrayList is created lazily on first access. setMapping keeps
 * each non-null received prefix unique by removing an existing record before appending the new one
 * at the end. The index-based getters return null for out-of-range indices or short records
 * instead of throwing. createClone copies each record array, and getIndexForRecievedPrefix finds a
 * record by its received prefix.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.element;

import java.util.ArrayList;

/**
 * This class handles the storage of namespace mappings. Each mapping maps a
 * prefix actually used in the received node to a prefix used in the schema,
 * together with its URI.
 */
public class NamespaceMappings {

    /**
     * This index into the string array used for mapped URIs represents the received prefix (e.g. 'ns4').
     */
    public static final int RECEIVED_PREFIX_INDEX = 0;
    
    /**
     * This index into the string array used for mapped URIs represents the mapped prefix (e.g. 'ns1').
     */
    public static final int MAPPED_PREFIX_INDEX = 1;
    
    /**
     * This index into the string array used for mapped URIs represents the URI.
     */
    public static final int URI_INDEX = 2;

    // The number of elements in the namespaceMappings array must match the above public static final integers.
    private ArrayList m_namespaceMappings = null;
    
    /**
     * Every accessor goes through this method, so the list is never null once any accessor has
     * run.
     */
    protected ArrayList getNamespaceMappings() {
        if(m_namespaceMappings == null) {
            m_namespaceMappings = new ArrayList();
        }
        return m_namespaceMappings;
    }
    
    public int getNamespaceMappingsCount() {
        return getNamespaceMappings().size();
    }
    
    /**
     * Sets namespace mapping. The prefix actually present in the recieved node is mapped 
     * to an alternative prefix which is used in schema, with the specified URI.
     * e.g. ns3:foo becomes ns1:foo
     * @param receivedPrefix the prefix used in the received node.
     * @param mappedPrefix the prefix used in the schema.
     * @param uri the namespace URI.
     */
    public void setMapping(String receivedPrefix, String mappedPrefix, String uri) {
        // Check if the mapping is already in the table, if so remove it, as we are going to add it again.
        for(int i = 0; i < getNamespaceMappingsCount();i++) {
            // A null receivedPrefix never matches an existing record, so null prefixes can be
            // added more than once; records with a null prefix are also never replaced.
            String tmpPrefix = getRecievedPrefixAt(i);
            if(tmpPrefix != null && tmpPrefix.equals(receivedPrefix)) {
                removeNamespaceMappingAt(i);
                // One match is enough because every earlier setMapping call already removed its
                // own duplicate.
                break;
            }
        }
        
        // A replaced record moves to the end, and later indices shift down. Example: received
        // prefixes [a, b, c], then setMapping for b gives [a, c, b].
        String[] mapping = { receivedPrefix, mappedPrefix, uri };
        getNamespaceMappings().add(mapping);
    }
    
    /**
     * Removes the namespace mapping at the specified index. If the mapping does not exist the call is ignored.
     * @param index The index of the mapping to remove.
     */
    public void removeNamespaceMappingAt(int index) {
        // Out-of-range indices yield a null mapping here, so the call does nothing rather than
        // throwing IndexOutOfBoundsException.
        String[] mapping = getNamespaceMappingAt(index);
        if(mapping != null) {
            getNamespaceMappings().remove(index);
        }
    }
    
    protected String[] getNamespaceMappingAt(int index) {
        String[] mapping = null;
        
        // This bounds test is what lets every public getter accept any int, including negative
        // values.
        if(index >= 0 && index < getNamespaceMappingsCount()) {
            if(getNamespaceMappingsCount() > 0 ) {
                try {
                    // The list is raw and reachable through the protected getter. An entry that is
                    // not a String[] is caught here and reported as null, just like a missing
                    // index.
                    mapping = (String[]) getNamespaceMappings().get(index);
                }
                catch(ClassCastException e) {
//                  Should never reach here.
                }
            }
        }
        
        return mapping;
    }
    
    /**
     * Return the received prefix (the prefix actually used in the received node) at the specified index.
     * @param index The index of the mapping to be returned.
     * @return prefix the received prefix at the specified index.
     */
    public String getRecievedPrefixAt(int index) {
        String prefix = null;
        String[] mapping = getNamespaceMappingAt(index);
        
        // The length checks guard against records shorter than three elements, which would
        // otherwise throw ArrayIndexOutOfBoundsException.
        if(mapping != null && mapping.length > 0) {
            prefix = mapping[RECEIVED_PREFIX_INDEX];
        }
        
        return prefix;
    }
    
    /**
     * Return the mapped prefix at the specified index.
     * @param index The index of the mapping to be returned.
     * @return prefix the mapped prefix at the specified index.
     */
    public String getMappedPrefixAt(int index) {
        String prefix = null;
        String[] mapping = getNamespaceMappingAt(index);
        
        if(mapping != null && mapping.length > 1) {
            prefix = mapping[MAPPED_PREFIX_INDEX];
        }
        
        return prefix;
    }
    
    /**
     * Return the URI at the specified index.
     * @param index The index of the mapping to be returned.
     * @return prefix the URI at the specified index.
     */
    public String getURIAt(int index) {
        String URI = null;
        String[] mapping = getNamespaceMappingAt(index);
        
        if(mapping != null && mapping.length > 2) {
            URI = mapping[URI_INDEX];
        }
        
        return URI;
    }
    
    /**
     * Creates a clone of the NamespaceMappings.
     * @return a copy of this NamespaceMappings.
     */
    public NamespaceMappings createClone() {
        
        NamespaceMappings mappings = new NamespaceMappings();
        
        for(int i = 0; i < this.getNamespaceMappingsCount(); i++) {
            String [] mapping = getNamespaceMappingAt(i);
            // Each record gets a fresh array, so later changes to the clone's arrays do not reach
            // this instance; the String elements themselves are shared.
            String [] newMapping = new String[mapping.length];
            
            for(int j = 0; j < mapping.length; j++) {
                newMapping[j] = mapping[j];
            }
            mappings.getNamespaceMappings().add(newMapping);
        }
        
        return mappings;
    }
    
    /**
     * Return the index relating to the specified received prefix.
     * @param prefix The prefix to search index for, i.e. the prefix used in arriving xml.
     * @return The index, or -1 if not found.
     */
    public int getIndexForRecievedPrefix(String prefix) {
        // Linear scan that returns the first matching index. A null prefix, or one not present,
        // gives -1.
        int index = -1;
        if(prefix != null) {
           for(int i = 0; i < this.getNamespaceMappingsCount(); i++) {
                if(prefix.equals(this.getRecievedPrefixAt(i))) {
                    index = i;
                    break;
                }
           }
        }
            
        return index;
    }
}
