/*
 * Builds the list of payload mediator items from the "com.talnoro.a3.messagePayloadMediators"
 * extension point on first use, then caches it in a static field. The method is synchronized, so
 * only one caller builds the list and every later caller gets that same list object.
 */
package com.talnoro.a3.a3utils.extensions.payloadmediators;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class MessagePayloadMediatorRegistry
{
  private static List<MessagePayloadMediatorItem> messageMediatorItems;

  public static synchronized List<MessagePayloadMediatorItem> getExtensions()
  {
    if (messageMediatorItems != null)
    {
      return messageMediatorItems;
    }

    // The field is assigned before the loop, so an element that fails is left out for good and is
    // never retried.
    messageMediatorItems = new ArrayList<MessagePayloadMediatorItem>();

    for (IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.messagePayloadMediators"))
    {
      try
      {
        messageMediatorItems.add( new MessagePayloadMediatorItem( element ) );
      }
      catch (Throwable exception)
      {
        // A failure is printed and then skipped, so one bad element does not stop the rest from
        // loading.
        exception.printStackTrace();
      }
    }

    return messageMediatorItems;
  }
}
