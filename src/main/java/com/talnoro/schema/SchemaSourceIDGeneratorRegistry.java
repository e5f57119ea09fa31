package com.talnoro.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of schema source ID generators, keyed by schema type.
 * A generator is registered as follows.<br>
 * <pre>
 * SchemaSourceIDGeneratorRegistry.register(schemaType, generator);
 * </pre>
 *
 */
public class SchemaSourceIDGeneratorRegistry {
  /**
   * Shared static state with a plain HashMap and no locking, so registration is expected to finish
   * before concurrent lookups begin; a second register for the same type replaces the first.
   */
  private static final Map<SchemaType, SchemaSourceIDGenerator> s_idGenerators = new HashMap<>();
  private static final SchemaSourceIDGenerator S_defaultGenerator = new DefaultIDGenerator();

  public static Iterable<SchemaSourceIDGenerator> getGenerators() {
    return s_idGenerators.values();
  }

  /**
   * Never returns null; unknown or null types get the default generator.
   */
  public static SchemaSourceIDGenerator get(SchemaType schemaSourceType) {
    SchemaSourceIDGenerator generator = s_idGenerators.get(schemaSourceType);

    // Fall back to the shared default generator.
    if (generator == null) {
      generator = S_defaultGenerator;
    }

    return  generator;
  }

  /**
   * Returns the first registered generator that accepts the format of the given source ID.
   *
   * Note that the generator returned can be the default one, so don't assume
   * this returns an appropriate generator.
   */
  public static SchemaSourceIDGenerator getFromSourceID(
    String sourceID) {
    // Iteration order of a HashMap is unspecified, so if two generators accept the same ID format
    // the one returned is not predictable.
    for (SchemaSourceIDGenerator g : s_idGenerators.values()) {
      if (g.isSchemaSourceIDInCorrectFormat(sourceID)) {
        return g;
      }
    }
    return S_defaultGenerator;
  }

  public static void register(
    SchemaType      schemaSourceType,
    SchemaSourceIDGenerator generator) {
    s_idGenerators.put(schemaSourceType, generator);
  }
}
