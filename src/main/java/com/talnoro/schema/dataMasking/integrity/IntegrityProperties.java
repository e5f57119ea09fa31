/*
 * Read-only view of the integrity settings, which can also be saved to and loaded from config
 * through ConfigSerializable.
 */
package com.talnoro.schema.dataMasking.integrity;

import com.talnoro.config.ConfigSerializable;

public interface IntegrityProperties extends ConfigSerializable  {
  /**
   * Returns whether or not to enforce referential integrity constraints.
   */
  boolean isEnforceIntegrity();

  /**
   * Returns the group of elements where integrity constraints are to be enforced.
   */
  String getGroupLabel();
}
