/*
 * Editor for an XPath action's expression. It reuses the generic expression component and supplies
 * an XPath-specific tester.
 */
package com.talnoro.fieldactions.validate.xpath;

import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.XPathExpressionTester;
import com.talnoro.fieldactions.ExpressionComponent;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;

public class XPathEditorComponent extends ExpressionComponent
{
   public XPathEditorComponent(FieldAction p_fieldAction, TagDataStore dataStore, TagFrameProvider provider, BinaryLoader loader)
   {
      super( p_fieldAction, dataStore, provider, loader );
   }

   @Override
   protected ExpressionTester getTester()
   {
      // A new tester is created on every call, so no tester state is kept between calls.
      return new XPathExpressionTester();
   }
}
