/*
 * Stand-in for the ContributionManager of the tool's SPI bridge
 * (com.ibm.rational.rit.spibridge.content), which no registry serves: the register of content
 * types contributed through the extension SPI. Contributions come from other plug-ins of the host,
 * and none contributes here: a plain stand-in that knows no content type, so the calling code runs
 * its not-contributed paths.
 */
package com.ibm.rational.rit.spibridge.content;

import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.util.UserFeedback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Keeps the content types contributed through the SPI. Nothing in this plug-in contributes one,
 * so the stand-in knows none: every look-up answers that an ID was not contributed.
 */
public final class ContributionManager {

    /**
     * A content type contributed through the SPI.
     */
    public interface Contribution {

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
    }

    /**
     * The manager that the tool uses.
     */
    public static final ContributionManager defaultManager = new ContributionManager();

    private ContributionManager() {
    }

    /**
     * @param id a formatter or expander ID
     * @return the contribution of the schema type that the ID belongs to; none here
     */
    public Contribution getContribution(final String id) {
        return null;
    }

    /**
     * @param id a formatter or expander ID
     * @return true if the ID is a contributed schema type or names a root of one; never here
     */
    public boolean wasContributed(final String id) {
        return false;
    }

    /**
     * @param id a formatter or expander ID
     * @return the contributed schema type that the ID belongs to; none here
     */
    public String resolveSchemaType(final String id) {
        return null;
    }

    /**
     * @param id a contributed formatter or expander ID
     * @return true if the ID names a schema root as well as the schema type; never here
     */
    public boolean hasRoot(final String id) {
        return false;
    }

    /**
     * @param id a contributed formatter or expander ID
     * @return the schema ID that the ID names; none here
     */
    public String getSchema(final String id) {
        return null;
    }

    /**
     * @param id a contributed formatter or expander ID
     * @return the root that the ID names; none here
     */
    public String getRoot(final String id) {
        return null;
    }

    /**
     * Builds the ID of content of a schema type that starts at a given root of a schema.
     *
     * @param schemaType the schema type
     * @param schemaId the schema's ID
     * @param rootId the root
     * @return the ID
     */
    public String serialise(final String schemaType, final String schemaId, final String rootId) {
        return schemaType + "/" + schemaId + "/" + rootId; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Asks each contribution whether it recognises some content.
     *
     * @param content the content
     * @param registry the schemas to look roots up in
     * @param feedback where to report to the user
     * @return the ID of the first recognition (see {@link #serialise}); none here
     */
    public String getContentDescription(final byte[] content, final SchemaRegistryWithIds registry, final UserFeedback feedback) throws ParseException {
        return null;
    }

    /**
     * @param includeText whether to list text content types
     * @param includeBytes whether to list binary content types
     * @return the contributed schema types of the kinds asked for; none here
     */
    public Set<String> getSchemaTypes(final boolean includeText, final boolean includeBytes) {
        return Collections.emptySet();
    }
}
