/*
 * Resolves relative schema references against a base URI, first swapping the base for a mapped URI
 * when a mask is registered for it.
 */
package com.talnoro.schema.xsd;

import java.net.URI;
import java.util.HashMap;

public class URIResolver {

  private HashMap<URI, URI> m_resolveMasks;

  public HashMap<URI, URI> getResolveMasks() {
    if (m_resolveMasks == null) {
      m_resolveMasks = new HashMap<URI, URI>();
    }
    return m_resolveMasks;
  }

  public void addResolveMask(URI actualURI, URI mappedURI) {
    if (actualURI == null || mappedURI == null) {
      return;
    }
    getResolveMasks().put(actualURI, mappedURI);
  }

  /**
   * With no mask, the core URI itself is the base, and java.net.URI.resolve then applies the
   * relative string to it.
   */
  public URI resolveURI(URI coreURI, String resolveURI) {
    URI tmpURI = getResolveMasks().get(coreURI);
    if (tmpURI == null) {
      tmpURI = coreURI;
    }
    return tmpURI.resolve(resolveURI);
  }
}
