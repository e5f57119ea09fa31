package com.talnoro.a3.a3utils.serialisation;

/**
 * The settings under which a message field node is loaded from its saved config.
 * Instances come from {@link DeserialisationContextFactory}.
 */
public interface DeserialisationContext {

    /**
     * @return true if a collapsed content tree saved as optimised is loaded as the plain field value
     */
    boolean isOptimiseCollapsedFields();

    /**
     * @return true if the field actions are loaded for the publishing side of a transform
     */
    boolean isPublisher();

    /**
     * @return true if the field actions are loaded as a transform's actions
     */
    boolean isTransform();
}
