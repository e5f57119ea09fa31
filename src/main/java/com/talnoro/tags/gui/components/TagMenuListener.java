package com.talnoro.tags.gui.components;

/**
 * Listen for notification of when a tag is selected from a tag menu.
 */
public interface TagMenuListener {
  /**
   * Indicates that the named tag was selected.
   *
   * @param name
   *          The name of the tag.
   */
  void tagSelected(String name);

  /**
   * Indicates that the dynamic tag selected.
   *
   * @param name
   *          The name of the tag.
   * @param startReferenceCharacters
   *          The characters to insert before the tag
   * @param endReferenceCharacters
   *          The characters to insert after the tag
   */
  void dynamicTagSelected(String name, String startReferenceCharacters, String endReferenceCharacters);
}
