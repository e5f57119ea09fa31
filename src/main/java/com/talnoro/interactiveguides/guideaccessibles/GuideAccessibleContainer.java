package com.talnoro.interactiveguides.guideaccessibles;

/**
 * A component that registers the parts of it an interactive guide can point at.
 */
public interface GuideAccessibleContainer {

    /**
     * Registers each part under an id of its own within the context.
     */
    void registerGuideAccessibles(RegistrationContext context);
}
