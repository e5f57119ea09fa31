/*
 * Keeps one process-wide map from pattern type to the factory that builds its properties editor.
 * The map is filled with the string and decimal factories when the class loads. Callers look a
 * factory up by type through the singleton, and a type that was never registered yields null.
 */
package com.talnoro.fieldactions.formatting;

import java.util.HashMap;
import java.util.Map;

/**
 * A mechanism for registering {@link PatternTypeFactory} instances so that instances of {@link PatternTypePropertiesEditor} can be
 * created for the specified {@link PatternType}s.
 * 
 */
final class PatternTypeFactoryRegistry {
	
	/**
	 * Maps the {@link PatternType}s to associated {@link PatternTypeFactory} instances. 
	 */
	private final Map<PatternType, PatternTypeFactory> m_factoryMap = new HashMap<PatternType, PatternTypeFactory>();
	
	// The singleton instance for the factory registry.
	private static final PatternTypeFactoryRegistry INSTANCE = new PatternTypeFactoryRegistry();

	// Add the factories.
	static {
		// Static initializers run in textual order, so INSTANCE is already assigned here; moving
		// this block above the field would leave INSTANCE null at this point.
		INSTANCE.register(new StringPatternTypeFactory());
		INSTANCE.register(new DecimalPatternTypeFactory());
	}

	/**
	 * Private constructor.
	 */
	private PatternTypeFactoryRegistry() {
	}

	/**
	 * Get the singleton instance for the registry.
	 * @return The singleton instance.
	 */
	public static PatternTypeFactoryRegistry getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Get the factory for the specified {@link PatternType}.
	 * @param type The pattern type.
	 * @return The {@link PatternTypeFactory}. May be <code>null</code>.
	 */
	public PatternTypeFactory getFactory(final PatternType type) {
		return m_factoryMap.get(type);
	}
	
	/**
	 * Register the {@link PatternTypeFactory}.
	 * @param factory The {@link PatternTypeFactory} to register.
	 */
	public void register(final PatternTypeFactory factory) {
		// Keyed by the factory's own getType, so registering a second factory for the same type
		// replaces the first.
		m_factoryMap.put(factory.getType(), factory);
	}
}
