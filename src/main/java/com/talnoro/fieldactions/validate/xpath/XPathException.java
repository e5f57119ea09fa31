/*
 * Checked exception used by XPathEngine to report a blank or unparsable expression.
 */
package com.talnoro.fieldactions.validate.xpath;

class XPathException
   extends Exception
{
   XPathException(String p_string)
   {
      super(p_string);
   }
}
