/*
 * Callback that a ResetComponent invokes whenever one of its widgets changes.
 */
package com.talnoro.fieldactions.value;

public interface ResetComponentListener
{
   void componentUpdated();
}
