/*
 * Static helpers behind XPathAction: matches runs an expression against text with a string parser,
 * and validate rejects blank expressions. Parser failures are rethrown as XPathException.
 */
package com.talnoro.fieldactions.validate.xpath;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.stringparser.StringParser;

import java.text.ParseException;

class XPathEngine
{
   protected static boolean matches(String p_expression, String p_text)
      throws XPathException
   {
      // Null or empty text never matches, and the parser is not invoked at all in that case.
      if (p_text == null || p_text.length() == 0)
      {
         return false;
      }

      // A new parser is built for each call, loaded with the text, and then queried with the
      // expression.
      StringParser sp = new com.talnoro.stringparser.StringParser("XPath2.0 Query"); //$NON-NLS-1$
      sp.setContents(p_text);

      try
      {
         return sp.matches(p_expression);
      }
      catch (ParseException p_exception)
      {
         throw new com.talnoro.fieldactions.validate.xpath.XPathException(p_exception.getMessage());
      }
   }

   protected static void validate(String p_expression)
      throws XPathException
   {
      // Whitespace-only counts as blank, so "  " is rejected just as null is.
      if (p_expression == null || p_expression.trim().equals("")) //$NON-NLS-1$
      {
         throw new com.talnoro.fieldactions.validate.xpath.XPathException(GHMessages.XPathEngine_xpathInvalidException);
      }
   }
}
