/*
 * Validates a field's value against an XPath expression and reports the outcome as results added
 * to an ActionResultCollection instead of by throwing. process first turns away message,
 * byte-array and object types, then resolves tags in the expression when tag use is on and the
 * expression contains tags. It then checks that the resolved expression is not blank using
 * XPathEngine.validate, and runs XPathEngine.matches against the field's value text. Each failing
 * step adds one result, only if the collection supports that level, and returns, so a call adds at
 * most one result. PASS is added only after every check succeeds.
 */
package com.talnoro.fieldactions.validate.xpath;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageTagExpressionAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.xml.XMLUtils;

import java.text.MessageFormat;

public class XPathAction extends MessageTagExpressionAction
{
   /**
    * Display name from the message bundle, returned by getActionName.
    */
   public static final String NAME = GHMessages.ValidateAction_xpath;


   public String getActionName()
   {
      return NAME;
   }

   @Override
   public int getOuterType()
   {
      // Fixed outer-type code 1 for this action.
      return FieldAction.VALIDATE;
   }

   public int getActionType()
   {
      // Fixed action-type code 3 identifying XPath validation.
      return ValidateAction.XPATH_TYPE;
   }

   /**
    * The steps run in a set order: type check, tag substitution, blank check, null checks, then
    * matching. Any early return skips all later steps and the PASS result.
    */
   public void process(FieldActionProcessingContext p_context, ActionResultCollection p_result,
      FieldActionObject sourceNode, FieldActionObject inputNode)
   {
      // an XPath cannot be applied to message, binary or object nodes
      Type type = (Type)inputNode.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
      
      // The core type is preferred; the plain TYPE attribute is the fallback only when no core
      // type is set.
      if (type == null)
      {
         type = (Type)inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
      }
      
      if (type.isMessage() ||
            type.getType() == NativeTypes.BYTE_ARRAY.getType() ||
            type.getType() == NativeTypes.OBJECT.getType())
      {
         if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE))
         {
            // The message shows both names when the native type differs, so a type named A whose
            // native type is named B is reported as "A (B)".
            Type primType = TypeManager.INSTANCE.getNativeType(type);
            String name = type.getName();
            if (!primType.getName().equals(type.getName()))
            {
               name += " (" + primType.getName() + ")";
            }
            
            p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                  ActionResultCollection.ResultLevel.COMPILE,
                  MessageFormat.format(GHMessages.XPathAction_notAppliedXpathValid, name)));
         }
         return;
      }

      String expected = this.getExpression();
      Object expectedObject = null;

      // Substitution and the blank check run only when tags are enabled and the expression
      // actually contains tags; a literal expression goes straight on to matching.
      if (isUseTags() && TagUtils.containsTags(expected))
      {
         try
         {
            expectedObject = getTagReplacedValue(p_context.getTagDataStore(),
                  expected, p_context, p_result, sourceNode);

            // The substituted value is turned into text because the matcher takes a string.
            expected = expectedObject.toString();
         }
         catch(TagNotFoundException e)
         {
            // An unresolvable tag is reported at COMPILE level, and matching is not attempted.
            if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE))
            {
               p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                     ActionResultCollection.ResultLevel.COMPILE, e.getMessage()));
            }

            return;
         }

         try
         {
            // Substitution can yield an empty or whitespace-only expression, which validate
            // rejects; this is reported as a WARNING.
            XPathEngine.validate(expected);
         }
         catch (XPathException e1)
         {
            if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
            {
               p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                  ActionResultCollection.ResultLevel.WARNING, e1.getMessage()));
            }

            return;
         }
      }
      // From here expectedObject always refers to the expression string, so the following null
      // test is a test of that string.
      expectedObject = expected;

      // A missing expression is reported with FATAL level and stops processing.
      if (expectedObject == null || expectedObject.toString() == null)
      {
         if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL))
         {
            p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                  ActionResultCollection.ResultLevel.FATAL, GHMessages.XPathAction_nllExpression));
         }

         return;
      }

      // A field with no value cannot be queried, so this is also reported as FATAL before
      // matching.
      if (inputNode.getAttribute(FieldActionObjectAttribute.VALUE) == null)
      {
         if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL))
         {
            p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                  ActionResultCollection.ResultLevel.FATAL, GHMessages.XPathAction_nullIncomingExpression));
         }

         return;
      }

      try
      {
         String input = inputNode.getAttribute(FieldActionObjectAttribute.VALUE).toString();
         
         // the input data can already be escaped, so unescape it when it
         // starts with an escaped tag.
         if (input.indexOf("&lt;") == 0)
         {
            // Only text whose very first characters are "&lt;" is unescaped, so "&lt;a/&gt;"
            // becomes "<a/>". Text that starts with a real tag is passed through unchanged even if
            // it contains entities later on.
            input = XMLUtils.unescapeXML(input);
         }
         
         // matches returns false for empty input, so an empty value produces the same warning as
         // an expression that finds nothing.
         if (!XPathEngine.matches(expected, input))
         {
            if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
            {
               p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                     ActionResultCollection.ResultLevel.WARNING,
                     MessageFormat.format(GHMessages.XPathAction_inputDataEmpty, expected)));
            }

            return;
         }
      }
      catch (com.talnoro.fieldactions.validate.xpath.XPathException e)
      {
         // A parse failure from the query engine becomes a WARNING that carries both the
         // expression and the engine's message.
         if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
         {
            p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
                  ActionResultCollection.ResultLevel.WARNING,
                  MessageFormat.format(GHMessages.XPathAction_errorOccuredXpathExp, expected, e.getMessage())));
         }

         return;
      }

      // Reached only when the expression matched the input.
      if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS))
      {
         p_result.add(new ActionResultImpl(sourceNode, inputNode, this,
               ActionResultCollection.ResultLevel.PASS, null));
      }
   }

   public FieldAction cloneAction()
   {
      // copyTo carries this action's configured state into a fresh instance.
      return copyTo(new XPathAction());
   }
}
