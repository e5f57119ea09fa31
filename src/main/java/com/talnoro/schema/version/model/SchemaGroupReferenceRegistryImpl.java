/*
 * Keeps a reverse map from string ids to schema groups, so a group can be turned into a URI of the
 * form encoded-name?id=encoded-id and such a URI can be turned back into a group. add and remove
 * maintain the map. getSchemaGroup and getDeletedSchemaGroup both parse the URI through
 * findSchemaGroup, then differ on whether the id must still be mapped or must be gone. getURI
 * needs at least one id added for the group beforehand, otherwise it throws.
 */
package com.talnoro.schema.version.model;

import com.talnoro.utils.ConcurrentHashReverseMap;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.ReverseMap;

import java.net.URI;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

class SchemaGroupReferenceRegistryImpl implements SchemaGroupReferenceRegistry {
    /**
     * Group 1 captures the text before a '?' and group 2 the value of an id parameter, which may
     * follow other parameters; for example grp%20a?x=1&id=k1&y=2 yields grp%20a and k1.
     */
    private static final Pattern EXTRACT_URI = Pattern.compile("(.*)\\?(?:.*?&)?id=([^&]+)");
    /**
     * Path then id parameter, each encoded separately by getURI so findSchemaGroup can split and
     * decode them again.
     */
    private static final String BUILD_URI = "%s?id=%s";
    
    /**
     * Keyed by id; the reverse side lets remove and getURI find every id that maps to one group,
     * and several ids may map to the same group.
     */
    private final ReverseMap<String, SchemaGroup> ids = new ConcurrentHashReverseMap<>();

    @Override
    public void add(SchemaGroup group, String id) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        if (id == null) {
            throw new NullPointerException("id can not be null");
        }
        if (id.isEmpty()) {
            throw new IllegalArgumentException("id can not be empty");
        }
        // Rejects leading or trailing whitespace by comparing with the trimmed form; for example "
        // k1" trims to "k1" and fails.
        if (!id.trim().equals(id)) {
            throw new IllegalArgumentException("id can not start or end with whitespace");
        }
        
        ids.put(id, group);
    }
    
    @Override
    public void remove(SchemaGroup group) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        
        // Removes every id currently mapped to the group; a group with no ids leaves the map
        // unchanged.
        for (String id : ids.keySet(group)) {
            ids.remove(id);
        }
    }

    @Override
    public SchemaGroup getSchemaGroup(URI reference) {
        try {
            // The path is only used in messages; the lookup goes by id alone, so the group
            // returned is whatever group the id maps to.
            PairValue<String, String> values = findSchemaGroup(reference);
            String path = values.getFirst();
            String id = values.getSecond();
            SchemaGroup rval = ids.get(id);
            // A well-formed reference whose id is no longer mapped means the group was removed,
            // which is an error here; getDeletedSchemaGroup handles that case instead.
            if (rval == null) {
                throw new IllegalStateException(new StringBuilder("The schema group ").append(path).append(" no longer exists").toString());
            }
            return rval;
        } catch (URIException e) {
            throw new IllegalArgumentException(new StringBuilder("Not a valid reference: ").append(reference).toString(), e);
        }
    }
    
    @Override
    public SchemaGroup getDeletedSchemaGroup(URI reference) {
        try {
            PairValue<String, String> values = findSchemaGroup(reference);
            String path = values.getFirst();
            String id = values.getSecond();
            SchemaGroup rval = ids.get(id);
            // The reverse check of getSchemaGroup: the id must no longer be mapped.
            if (rval != null) {
                throw new IllegalStateException(new StringBuilder("The schema group ").append(path).append(" has not been deleted").toString());
            }
            // With no mapping left, the group is rebuilt from the decoded path through
            // SchemaGroupFactory.valueOf rather than looked up.
            return SchemaGroupFactory.valueOf(path);
        } catch (URIException e) {
            throw new IllegalArgumentException(new StringBuilder("Not a valid reference: ").append(reference).toString(), e);
        }
    }

    private static PairValue<String, String> findSchemaGroup(URI reference) throws URIException {
        if (reference == null) {
            throw new NullPointerException("reference can not be null");
        }
        Matcher m = EXTRACT_URI.matcher(reference.toString());
        // find is used, not matches, so the pattern only has to occur in the string form; a
        // reference with no '?' or no id parameter is rejected.
        if (!m.find()) {
            throw new IllegalArgumentException(new StringBuilder("reference is not of the correct format: ").append(reference).toString());
        }
        // Both parts are URL-decoded, undoing the encoding that getURI applies.
        return PairValue.of(URIUtil.decode(m.group(1)), URIUtil.decode(m.group(2)));
    }

    @Override
    public URI getURI(SchemaGroup group) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        Set<String> id = ids.keySet(group);
        if (id.isEmpty()) {
            throw new IllegalStateException(new StringBuilder("no URI can be created for group ").append(group).append(" due to no id being defined for it").toString());
        }
        try {
            // Uses whichever id the set's iterator yields first, so with several ids the choice
            // follows the set's order; for example name "a b" with id k1 gives a%20b?id=k1.
            String uri = String.format(BUILD_URI, URIUtil.encodePath(group.name()), URIUtil.encodeWithinQuery(id.iterator().next()));
            return URI.create(uri);
        } catch (URIException e) {
            throw new IllegalArgumentException(group.name(), e);
        }
    }
}
