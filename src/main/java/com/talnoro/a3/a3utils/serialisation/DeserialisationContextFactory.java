package com.talnoro.a3.a3utils.serialisation;

/**
 * Creates the contexts that message field nodes are loaded under.
 */
public final class DeserialisationContextFactory {

    private DeserialisationContextFactory() {
    }

    /**
     * The default context: optimised collapsed fields are kept collapsed, and no transform.
     */
    public static DeserialisationContext createDefaultContext() {
        return create(true, false, false);
    }

    public static DeserialisationContext create(final boolean optimiseCollapsedFields, final boolean publisher, final boolean transform) {
        return new DeserialisationContext() {
            @Override
            public boolean isOptimiseCollapsedFields() {
                return optimiseCollapsedFields;
            }

            @Override
            public boolean isPublisher() {
                return publisher;
            }

            @Override
            public boolean isTransform() {
                return transform;
            }
        };
    }
}
