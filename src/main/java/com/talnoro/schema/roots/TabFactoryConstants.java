/*
 * Holds the localized message strings used as keys for choosing among TabFactory instances; each
 * value is read from GHMessages.
 */
package com.talnoro.schema.roots;

import com.talnoro.a3.nls.GHMessages;

/**
 * Common string values that are used in order to select between a range of {@code TabFactory} instances
 */
public class TabFactoryConstants {
    public static final String DATA_MASKING = GHMessages.TabFactoryConstants_dataMasking;
    public static final String RULE_CACHE = GHMessages.TabFactoryConstants_ruleCache;
    public static final String SOAP_BINDINGS = GHMessages.TabFactoryConstants_bindingProperty;

}
