package com.talnoro.schema;

/**
 * This interface is implemented by any schema node which 
 * can contain a collection of associated definitions.
 */
interface AssocDefContainer 
{
    /**
     * Get an associated definition by its metadata type.
     * 
     * @param metadataType The metadata type.
     * @return The associated definition with the given metadata type.
     */
    AssocDef getAssocDefByMetaType(String metadataType);
}
