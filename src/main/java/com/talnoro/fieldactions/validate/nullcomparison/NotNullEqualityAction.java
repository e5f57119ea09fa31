/*
 * Validation action that inverts the null check: it passes when the path's IS_NULL flag is false
 * and warns with a fixed expect-non-null message when it is true. Results are added only at levels
 * the collection supports. A missing or non-Boolean flag falls into the catch, so no result is
 * recorded.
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

public class NotNullEqualityAction extends ValidateFieldAction
{
  public static final String NAME = GHMessages.ValidateAction_notNull;


  public String getActionName()
  {
    return NAME;
  }

  public int getActionType()
  {
    return ValidateAction.NOT_NULL_EQUALITY_TYPE;
  }


  public void process( FieldActionProcessingContext   p_context,
                       ActionResultCollection                              p_result,
                       FieldActionObject              p_object,
                       FieldActionObject              p_path )
  {
    try
    {
	  // The cast and unboxing require IS_NULL to hold a Boolean; a null attribute throws a
	  // NullPointerException on unboxing.
	  boolean isNull = (Boolean)p_path.getAttribute(FieldActionObjectAttribute.IS_NULL);
      if (!isNull)
      {
        if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.PASS ) )
        {
          p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.PASS, null ) );
        }
      }
      else
      {
        if ( p_result.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING ) )
        {
          // Unlike the null check, this warning text needs no formatting because there is no value
          // to show.
          p_result.add( new ActionResultImpl( p_object, p_path, this, ActionResultCollection.ResultLevel.WARNING, GHMessages.NotNullEqualityAction_expectNonNullValue ) );
        }
      }
    }
    catch( Exception e )
    {
      // Just ignore
    }
  }

  public FieldAction cloneAction()
  {
    return copyTo( new NotNullEqualityAction( ) );
  }

}
