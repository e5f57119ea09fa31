/*
 * Checks that an input value can be parsed by the Type attached to the source object, and adds a
 * WARNING that names the type when parsing fails. No result is added on success or when no type is
 * set.
 */
package com.talnoro.fieldactions.validate.xsdtype;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.type.Type;

import java.text.MessageFormat;
import java.text.ParseException;

public class XSDTypeAction extends ValidateFieldAction
{
   public static final String NAME = GHMessages.ValidateAction_xsdType;


   public String getActionName()
   {
      return NAME;
   }


   public int getActionType()
   {
      return ValidateAction.XSD_TYPE_TYPE;
   }

   public void process(FieldActionProcessingContext context,
                       ActionResultCollection resultSet,
                       FieldActionObject sourceObject,
                       FieldActionObject inputObject)
   {
      // The type is read from the source object, but the value is read from the input object.
      Type stringType = (Type)sourceObject.getAttribute(FieldActionObjectAttribute.TYPE);
      Object data = inputObject.getAttribute(FieldActionObjectAttribute.VALUE);

      try
      {
         // Without a type nothing is checked and no result is added.
         if (stringType != null)
         {
            // Only the parse attempt matters; the converted value is discarded, and a
            // ParseException is the only failure signal.
            stringType.valueOf(data);
         }
      }
      catch (ParseException e)
      {
         if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING))
         {
            // The formatted lead text with the type name is followed directly by the parser's own
            // message, with no separator added here.
            String message = MessageFormat.format(GHMessages.XSDTypeAction_xsdTypeInalid,stringType.getName()) + e.getMessage();

            resultSet.add(new ActionResultImpl(sourceObject, inputObject, this,
                  ActionResultCollection.ResultLevel.WARNING, message));
         }
      }
   }

   public FieldAction cloneAction()
   {
      return copyTo(new XSDTypeAction());
   }
}
