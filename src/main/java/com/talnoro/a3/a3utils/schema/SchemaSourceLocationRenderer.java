package com.talnoro.a3.a3utils.schema;

/**
 * Renders a raw schema source location into the string shown to the user.
 */
public interface SchemaSourceLocationRenderer {
    
    /**
     * Returns the display text for a raw location; returning the input unchanged means no
     * rendering is applied.
     */
    String getRenderString(String rawLocationString);

}
