/*
 * Maps an action result to a string key under which related results are grouped.
 */
package com.talnoro.fieldactions;

public interface ActionResultKeyProvider {

  /**
   * Obtains a key to associate related action results with.
   * @param result
   * @return
   */
  public String getKey(ActionResult result);
}
