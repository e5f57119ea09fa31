/*
 * Maps each PatternType to the single factory that builds editors for it. The static initializer
 * creates the one shared instance and registers the string and decimal factories before
 * getInstance can return it, so callers never see an empty registry. Each factory is filed under
 * the type it reports from its own getType, and getFactory returns null for a type that has no
 * registered factory.
 */
package com.talnoro.fieldactions.value.formatting;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of {@link PatternTypeFactory}s
 */
final class PatternTypeFactoryRegistry   {

    /** Singleton */
    private static final PatternTypeFactoryRegistry INSTANCE;

    /** The factory map used by this registry */
    private final Map<PatternType, PatternTypeFactory> m_factoryMap;

    static {
        INSTANCE = new PatternTypeFactoryRegistry();
        INSTANCE.register( new StringPatternTypeFactory() );
        INSTANCE.register( new DecimalPatternTypeFactory() );
    }

    private PatternTypeFactoryRegistry() {
        m_factoryMap = new HashMap<PatternType, PatternTypeFactory>();
    }

    /**
     * Obtain instance of this class.
     * @return An instance of this class.
     */
    public static PatternTypeFactoryRegistry getInstance() {
        return INSTANCE;
    }
    /**
     * Given a {@link PatternType}, this will return a {@link PatternTypeFactory}
     * capable of creating a {@link PatternTypePropertiesEditor} for the given
     * {@link PatternType}.
     * @param type The type
     * @return The factory registered for the type, or null if there is none
     */
    public PatternTypeFactory getFactory( final PatternType type ) {
        return m_factoryMap.get( type );
    }

    private void register( final PatternTypeFactory factory ) {
        // A later factory that reports the same type replaces the earlier one in the map.
        m_factoryMap.put( factory.getType(), factory );
    }
}
