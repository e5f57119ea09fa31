/*
 * Callback contract for a tag selector: it reports the chosen tag and when selection is switched
 * on or off.
 */
package com.talnoro.tags.gui.components;

public interface TagSelectorListener {
  /**
   * Called when the tag is selected.
   * 
   * @param tag
   *          the tag that was selected.
   */
  void tagSelected(String tag);

  /**
   * Called when tag selection is enabled/disabled.
   * 
   * @param enabled
   *          true indicates that the tag is enabled. false otherwise.
   */
  void tagEnabled(boolean enabled);
}
