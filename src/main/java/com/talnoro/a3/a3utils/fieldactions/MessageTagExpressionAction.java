/*
 * Base for tag-expression actions on message fields: when tags aren't in play it checks that the
 * expression parses as the field's type, and it describes itself as action name plus expression.
 */
package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.text.ParseException;

public abstract class MessageTagExpressionAction extends TagExpressionAction {
  
  @Override
  public void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
    // The check runs only when tags are off or the expression contains none, so tagged expressions
    // are never parsed here; a null contextObject also skips it.
    if (!isUseTags() || !TagUtils.containsTags(getExpression())) {
      if (contextObject != null) {
        try {
          Type type = (Type)contextObject.getAttribute(FieldActionObjectAttribute.TYPE);
          type.valueOf(getExpression());
        } catch (ParseException e) {
          // A parse failure becomes a WARNING carrying the parse message, but only if the
          // collection accepts that level; otherwise it is dropped.
          if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
            resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, e.getMessage()));
          }
        }
      }
    }
  }
  
  @Override
  public String getDescription(){
    return getActionName() + ": " + getExpression();  //$NON-NLS-1$
  }

}
