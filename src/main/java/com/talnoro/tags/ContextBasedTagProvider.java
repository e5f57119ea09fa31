package com.talnoro.tags;

import java.util.Collection;

/**
 * Tag data stores can implement this interface to expose context-based tags
 * (e.g. the last return value from a request).
 */
public interface ContextBasedTagProvider {
  /**
   * @return the names of the context-based tags that this provider is able to expose.
   */
  Collection<String> getContextTagNames();
}
