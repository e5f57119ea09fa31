/*
 * Wraps one extension configuration element so callers can read its id and build the mediator
 * object it declares.
 */
package com.talnoro.a3.a3utils.extensions.payloadmediators;

import com.talnoro.a3.a3utils.MessagePayloadMediator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class MessagePayloadMediatorItem
{
  private final IConfigurationElement m_element;

  public MessagePayloadMediatorItem(IConfigurationElement element)
  {
    m_element = element;
  }

  /**
   * Retrieves the mediator id
   * 
   * @return the mediator id
   */
  public String getID()
  {
    return m_element.getAttribute("id");
  }

  /**
   * Creates a new instance of the extension
   * 
   * @return the new instance of the extension
   * @throws CoreException
   *           Thrown if the extension could not be created
   */
  public MessagePayloadMediator getMediator() throws CoreException
  {
    // Each call asks the element to build a fresh object from its "class" attribute, and the cast
    // throws ClassCastException if that class is not a MessagePayloadMediator.
    return (MessagePayloadMediator) m_element.createExecutableExtension("class");
  }
}
