/*
 * Signals that a named element could not be found in a schema. The message names the missing local
 * name, the calling element and the formatted schema URI.
 */
package com.talnoro.schema.xsd;

import com.talnoro.utils.GeneralUtils;
import com.talnoro.xml.QName;

import java.net.URI;

public class NodeNotFoundException extends Exception {
  private final QName m_qName;
  private final URI m_schemaUri;
  private String m_callingQName;

  public NodeNotFoundException(final QName qName, final URI schemaUri){
    m_qName = qName;
    m_schemaUri = schemaUri;
  }

  /**
   * Until this is called the calling name is null, and string concatenation shows it as "null" in
   * the message.
   */
  public void setCallingQName(final String qName){
    m_callingQName = qName;
  }

  @Override
  public String getMessage() {
    return "Could not find element '"+m_qName.getLocalName()+"' called from element '"+m_callingQName+"' from schema '"+GeneralUtils.formatURIString(m_schemaUri.toString())+"'.";
  }
}
