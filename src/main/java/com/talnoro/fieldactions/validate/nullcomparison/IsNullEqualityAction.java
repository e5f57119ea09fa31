/*
 * Validation action that passes when the field path is flagged as null and warns otherwise.
 * process reads the IS_NULL flag from the path object. When the flag is true it adds a PASS result
 * with no message. When it is false it adds a WARNING whose text is formatted with the value
 * actually found. Each result is added only if the collection accepts that level.
 */
package com.talnoro.fieldactions.validate.nullcomparison;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;

import java.text.MessageFormat;

public class IsNullEqualityAction extends ValidateFieldAction
{
  public static final String NAME = GHMessages.ValidateAction_isNull;


  public String getActionName()
  {
    return NAME;
  }

  public int getActionType()
  {
    return ValidateAction.IS_NULL_EQUALITY_TYPE;
  }


  public void process( FieldActionProcessingContext   p_context,
                       ActionResultCollection         p_result,
                       FieldActionObject              p_object,
                       FieldActionObject              p_path )
  {
    try
    {
      // Unboxing throws if IS_NULL is absent or not a Boolean, and the catch below then leaves the
      // result collection untouched.
      boolean isNull = (Boolean) p_path.getAttribute( FieldActionObjectAttribute.IS_NULL );
      if (isNull)
      {
        if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.PASS ) )  p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.PASS, null ) );
      }
      else
      {
        if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) )
        {
          // The found value is read only on this branch, because the PASS result carries no
          // message that would need it.
          Object valueFound = p_path.getAttribute( FieldActionObjectAttribute.VALUE );
          p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format( GHMessages.IsNullEqualityAction_valueFoundMsg, valueFound ) ) );
        }
      }
    }
    catch( Exception e )
    {
      // Ignored; no result is added
    }
  }

  public FieldAction cloneAction()
  {
    return copyTo( new IsNullEqualityAction( ) );
  }

}
