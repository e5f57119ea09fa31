package com.talnoro.tags;

import com.google.common.base.Predicate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class UserTagConstants {
    public static final String TAG_NAME_DATAMODEL_PREFIX = "DATAMODEL/";
    public static final String INPUT_MODE = "inputMode";
    public static final String OUTPUT_MODE = "outputMode";
    public static final String SCOPE_EXECUTION = "scopeExecution";
    public static final String DATA_MODEL = "dataModel";
    public static final String INTERFACE_INPUT = "interfaceInput";
    public static final String INTERFACE_OUTPUT = "interfaceOutput";
    public static final String OVERRIDES_ENVIRONMENT = "overrideEnvironment";
    public static final String JVM_SYSTEM = "jvmSystem";
    public static final String PROMOTED_FIELD = "promotedField";
    public static final String IS_NULL = "is_null";

    private UserTagConstants() {
        // empty
    }

    /**
     * Tests if the tag name represents a data model entity tag.
     * 
     * @param tagName
     *            the tag name
     * @return true if the tag name represents a data model entity tag.
     */
    public static boolean isDataModelTag(String tagName) {
        // Null is accepted and treated as not a data model tag, so callers need no separate null
        // check.
        return tagName != null && tagName.startsWith(TAG_NAME_DATAMODEL_PREFIX);
    }

    /**
     * Trims the data model tag prefix from the tag name
     * 
     * @param tagName
     *            the tag name
     * @return the tag name with the data model prefix removed
     */
    public static String trimDataModePrefix(String tagName) {
        if (isDataModelTag(tagName)) {
            // Removes only the leading "DATAMODEL/", e.g. "DATAMODEL/Model/Customer" becomes
            // "Model/Customer".
            tagName = tagName.substring(TAG_NAME_DATAMODEL_PREFIX.length());
        }
        return tagName;
    }

    /**
     * Gets the root entities used by the data model tags. e.g. given data model
     * tags <br>
     * <code>%%DATAMODEL/EnterpriseDataModel/Customer/Order.id%%</code> <br>
     * <code>%%DATAMODEL/EnterpriseDataModel/Customer/Order.status%%</code> <br>
     * <code>%%DATAMODEL/EnterpriseDataModel/Customer/Address.id%%</code> <br>
     * <code>%%DATAMODEL/EnterpriseDataModel/Address.id%%</code> <br>
     * <code>%%DATAMODEL/EnterpriseDataModel/Person.id%%</code> <br>
     * <code>%%DATAMODEL/NewDataModel/root/entity%%</code> <br>
     * The root entity is return for every namespace referenced e.g.
     * EnterpriseDataModel and NewDataModel. Note that the same root entity is
     * not return multiple times if it was referenced multiple times.
     * 
     * @param ref
     *            the data model tag reference
     * @return the unmodifiable set of data model root entities, empty if none
     *         are referenced
     */
    public static Set<String> getDataModelRootEntities(TagReferencer ref) {
        final Set<String> names = new HashSet<>();
        ref.visitTagsUntilTrue(new Predicate<String>() {

            @Override
            public boolean apply(String tagName) {
                String root = getDataModelRootEntity(tagName);
                if (root != null) {
                    names.add(root);
                }
                // Returning false keeps the visit going so every referenced tag is examined.
                return false;
            }
        });
        // Duplicate roots collapse in the set, and the caller gets a read-only view.
        return Collections.unmodifiableSet(names);
    }

    /**
     * Gets the root entity of a data model qualified name. e.g. given the tag
     * reference <br>
     * <code>%%DATAMODEL/EnterpriseDataModel/Customer/Order/id%%</code> <br>
     * the data model root entity returned is <code>EnterpriseDataModel</code>.
     * 
     * @param tagName
     *            the tag name
     * @return the data model root entity or {@code null} if not a data model
     *         tag
     */
    public static String getDataModelRootEntity(String tagName) {
        if (tagName != null && isDataModelTag(tagName)) {
            String name = trimDataModePrefix(tagName);
            // A name with no '/' is returned whole as its own root, e.g. "DATAMODEL/Solo" gives
            // "Solo".
            int index = name.indexOf('/');
            if (index != -1) {
                // keep only the first path segment
                // e.g. "EnterpriseDataDiagram/Customer/Order/id"
                name = name.substring(0, index);
            }
            return name;
        }
        return null;
    }

    /**
     * Get the tag reference for the given data model entity path
     * 
     * @param entityPath
     *            the entity path
     * @return the data model tag reference based on the given entity path
     */
    public static String asDataModelTagRef(String entityPath) {
        // Each "%%" in the format string prints one '%', so this produces "%%DATAMODEL/path%%",
        // matching TAG_REFERENCE.
        return String.format("%%%%DATAMODEL/%s%%%%", entityPath);
    }
}
