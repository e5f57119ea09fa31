package com.talnoro.type;

/**
 * Simple interface that provides type information.
 */
public interface TypeInfo {

  /**
   * @return The tooltip for this type.
   */
  public String/*NLS catered*/ getTip();

  /**
   * @return The icon path for this type.
   */
  public String getIconPath();

}
