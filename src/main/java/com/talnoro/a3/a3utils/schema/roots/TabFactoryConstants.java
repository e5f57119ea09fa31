/*
 * String identifiers for three tabs; each value is the readable label itself.
 */
package com.talnoro.a3.a3utils.schema.roots;

public class TabFactoryConstants {

    public final static String SOAP_BINDINGS = "Binding Properties";

    public final static String RULE_CACHE = "Rule Cache";

    public final static String DATA_MASKING = "Data Masking";
}
