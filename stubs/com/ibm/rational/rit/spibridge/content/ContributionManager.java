/*
 * Stand-in for the ContributionManager of the tool's SPI bridge
 * (com.ibm.rational.rit.spibridge.content), which no registry serves: the register of content
 * types contributed through the extension SPI. Each contribution is known by its schema type,
 * which is also the formatter and expander ID of its content. A formatter ID may also name a root
 * of a schema of that type; serialise builds such an ID and the other look-ups read it back.
 */
package com.ibm.rational.rit.spibridge.content;

import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.util.UserFeedback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the content types contributed through the SPI.
 */
public final class ContributionManager {

    /**
     * A content type contributed through the SPI.
     */
    public interface Contribution {

        /**
         * @return the schema type of the content, which is also its ID
         */
        String getSchemaType();

        /**
         * @return true if the content is text
         */
        boolean isText();

        /**
         * @return true if the content is binary
         */
        boolean isBytes();

        /**
         * Recognises content of this type.
         *
         * @param content the content
         * @param registry the schemas to look roots up in
         * @param feedback where to report to the user
         * @return the root that describes the content, or null if the content is not of this type
         * @throws ParseException if the content looks like this type but cannot be read
         */
        Root describe(byte[] content, SchemaRegistryWithIds registry, UserFeedback feedback) throws ParseException;

        /**
         * Reads content of this type into a message of a root's type.
         *
         * @param content the content
         * @param root the root that describes the content
         * @param feedback where to report to the user
         * @return the message: a node named after the root whose children are the fields read
         * @throws ParseException if the content cannot be read as the root's type
         */
        Node read(byte[] content, Root root, UserFeedback feedback) throws ParseException;

        /**
         * Writes a message of a root's type as content of this type.
         *
         * @param message the message, as {@link #read} gives it
         * @param root the root that describes the message
         * @param feedback where to report to the user
         * @return the content
         * @throws ParseException if the message does not fit the root's type
         */
        byte[] write(Node message, Root root, UserFeedback feedback) throws ParseException;
    }

    /**
     * A field of a message passed to and from contributions: a simple field has a value (null for
     * none), a complex field has child fields.
     */
    public static final class Node {

        private final String name;
        private final String value;
        private final List<Node> children = new ArrayList<Node>();

        /**
         * @param name the field's name
         * @param value the field's value; null for a complex field or a field without a value
         */
        public Node(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * @return the field's name
         */
        public String getName() {
            return name;
        }

        /**
         * @return the field's value, or null
         */
        public String getValue() {
            return value;
        }

        /**
         * @return the child fields in order; add to the list to add a field
         */
        public List<Node> getChildren() {
            return children;
        }

        /**
         * @param childName a child's name
         * @return the first child of that name, or null
         */
        public Node getChild(final String childName) {
            for (final Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }
    }

    /**
     * The manager that the tool uses.
     */
    public static final ContributionManager defaultManager = new ContributionManager();

    private static final String SEPARATOR = "/"; //$NON-NLS-1$

    /**
     * By schema type, in the order contributed.
     */
    private final Map<String, Contribution> contributions = new LinkedHashMap<String, Contribution>();

    private ContributionManager() {
    }

    /**
     * Registers a contribution, replacing any earlier one of the same schema type.
     *
     * @param contribution the contribution
     */
    public synchronized void contribute(final Contribution contribution) {
        contributions.put(contribution.getSchemaType(), contribution);
    }

    /**
     * @param id a formatter or expander ID
     * @return the contribution of the schema type that the ID belongs to, or null
     */
    public synchronized Contribution getContribution(final String id) {
        final String schemaType = resolveSchemaType(id);
        return schemaType == null ? null : contributions.get(schemaType);
    }

    /**
     * @param id a formatter or expander ID
     * @return true if the ID is a contributed schema type or names a root of one
     */
    public boolean wasContributed(final String id) {
        return resolveSchemaType(id) != null;
    }

    /**
     * @param id a formatter or expander ID
     * @return the contributed schema type that the ID belongs to, or null
     */
    public synchronized String resolveSchemaType(final String id) {
        if (id == null) {
            return null;
        }
        if (contributions.containsKey(id)) {
            return id;
        }
        final String[] parts = parse(id);
        if (parts != null && contributions.containsKey(parts[0])) {
            return parts[0];
        }
        return null;
    }

    /**
     * @param id a contributed formatter or expander ID
     * @return true if the ID names a schema root as well as the schema type
     */
    public boolean hasRoot(final String id) {
        return getSchema(id) != null;
    }

    /**
     * @param id a contributed formatter or expander ID
     * @return the schema ID that the ID names, or null
     */
    public String getSchema(final String id) {
        final String[] parts = rootParts(id);
        return parts == null ? null : parts[1];
    }

    /**
     * @param id a contributed formatter or expander ID
     * @return the root that the ID names, or null
     */
    public String getRoot(final String id) {
        final String[] parts = rootParts(id);
        return parts == null ? null : parts[2];
    }

    /**
     * Builds the ID of content of a schema type that starts at a given root of a schema.
     *
     * @param schemaType the schema type
     * @param schemaId the schema's ID
     * @param rootId the root
     * @return the ID, which the other look-ups read back
     */
    public String serialise(final String schemaType, final String schemaId, final String rootId) {
        return encode(schemaType) + SEPARATOR + encode(schemaId) + SEPARATOR + encode(rootId);
    }

    /**
     * Asks each contribution, in the order contributed, whether it recognises some content.
     *
     * @param content the content
     * @param registry the schemas to look roots up in
     * @param feedback where to report to the user
     * @return the ID of the first recognition (see {@link #serialise}), or null if none recognises it
     * @throws ParseException if a contribution recognises the content but cannot read it
     */
    public String getContentDescription(final byte[] content, final SchemaRegistryWithIds registry, final UserFeedback feedback) throws ParseException {
        final List<Contribution> all;
        synchronized (this) {
            all = new ArrayList<Contribution>(contributions.values());
        }
        for (final Contribution contribution : all) {
            final Root root = contribution.describe(content, registry, feedback);
            if (root != null) {
                return serialise(contribution.getSchemaType(), root.getSchema().getId(), root.getName());
            }
        }
        return null;
    }

    /**
     * @param includeText whether to list text content types
     * @param includeBytes whether to list binary content types
     * @return the contributed schema types of the kinds asked for
     */
    public synchronized Set<String> getSchemaTypes(final boolean includeText, final boolean includeBytes) {
        final Set<String> types = new LinkedHashSet<String>();
        for (final Contribution contribution : contributions.values()) {
            if ((includeText && contribution.isText()) || (includeBytes && contribution.isBytes())) {
                types.add(contribution.getSchemaType());
            }
        }
        return types;
    }

    /**
     * The parts of an ID that names a root of a contributed schema type, or null.
     */
    private String[] rootParts(final String id) {
        if (id == null) {
            return null;
        }
        synchronized (this) {
            if (contributions.containsKey(id)) {
                return null;
            }
            final String[] parts = parse(id);
            return parts != null && contributions.containsKey(parts[0]) ? parts : null;
        }
    }

    /**
     * Splits a serialised ID into schema type, schema ID and root, or gives null.
     */
    private static String[] parse(final String id) {
        final String[] parts = id.split(SEPARATOR, -1);
        if (parts.length != 3) {
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            try {
                parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            } catch (final IllegalArgumentException e) {
                return null;
            }
        }
        return parts;
    }

    private static String encode(final String part) {
        return URLEncoder.encode(part, StandardCharsets.UTF_8);
    }
}
