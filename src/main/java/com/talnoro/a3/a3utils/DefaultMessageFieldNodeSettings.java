/*
 * Holds the options that control how message fields are generated: six flags fixed at
 * construction, plus an override flag and a map of existing schema data that stay changeable
 * afterwards. Each getter returns its field directly, so nothing is derived or validated here.
 */
package com.talnoro.a3.a3utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores the configuration for generation of message fields.
 */
public class DefaultMessageFieldNodeSettings extends AbstractMessageFieldNodeSettings {

    private final boolean m_includeTextNodes;
    private final boolean m_includeOptionalFields;
    private final boolean m_anyOrder;
    private final boolean m_ignoreMissing;
    private final boolean m_ignoreAdditional;
    private final boolean m_enableTimeBasedValidation;
    /**
     * Not final and not set in the constructor, so it reads false until
     * setOverrideExistingSchemaData is called.
     */
    private boolean overrideExistingSchemaData;
    /**
     * LinkedHashMap keeps entries in insertion order; the getter hands out this same map, so
     * callers add to or clear it in place.
     */
    private final Map<String, String> existingSchemaData = new LinkedHashMap<>();


    /**
     * All six arguments are booleans in this fixed order, so a swapped argument compiles without
     * complaint.
     */
    public DefaultMessageFieldNodeSettings(boolean includeTextNodes, boolean includeOptionalFields, boolean anyOrder, boolean ignoreMissing, boolean ignoreAdditional, boolean enableTimeBasedValidation) {
        super();
        this.m_includeTextNodes = includeTextNodes;
        this.m_includeOptionalFields = includeOptionalFields;
        this.m_anyOrder = anyOrder;
        this.m_ignoreMissing = ignoreMissing;
        this.m_ignoreAdditional = ignoreAdditional;
        this.m_enableTimeBasedValidation = enableTimeBasedValidation;
    }

    @Override
    public boolean isAnyOrder() {
        return this.m_anyOrder;
    }

    @Override
    public boolean isEnableTimeBasedValidation() {
        return this.m_enableTimeBasedValidation;
    }

    @Override
    public boolean isIgnoreAdditional() {
        return this.m_ignoreAdditional;
    }

    @Override
    public boolean isIgnoreMissing() {
        return this.m_ignoreMissing;
    }

    @Override
    public boolean isIncludeOptionalFields() {
        return this.m_includeOptionalFields;
    }

    @Override
    public boolean isIncludeTextNodes() {
        return this.m_includeTextNodes;
    }

    @Override
    public boolean isOverrideExistingSchemaData() {
        return overrideExistingSchemaData;
    }

    @Override
    public void setOverrideExistingSchemaData(final boolean overrideExistingSchemaData) {
        this.overrideExistingSchemaData = overrideExistingSchemaData;
    }

    @Override
    public Map<String, String> getExistingSchemaData() {
        return existingSchemaData;
    }
}
