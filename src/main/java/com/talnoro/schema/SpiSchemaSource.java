package com.talnoro.schema;

/**
 * Represents a '{@link SchemaPlugin}' that has been generated from a Service Provider Interface.
 * 
 */
public interface SpiSchemaSource {

    /**
     * Returns the name of the Service Provider responsible for provisioning the '{@link SchemaPlugin}'.
     */
    String getProviderName();
}
