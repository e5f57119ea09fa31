/*
 * Deprecated validation action that keeps only its identity: it reports a fixed display name and
 * the name action type, and it clones into a new instance carrying whatever settings copyTo
 * transfers.
 */
package com.talnoro.fieldactions.validate.name;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;

@Deprecated
public class NameAction extends ValidateFieldAction
{
  public static final String NAME = GHMessages.ValidateAction_name;

  public String getActionName() {
    return NAME;
  }

  public int getActionType() {
    return ValidateAction.NAME_TYPE;
  }

  /**
   * The body is empty, so running this action never adds anything to the result collection.
   */
  public void process( FieldActionProcessingContext   p_context,
                       ActionResultCollection         p_result, 
                       FieldActionObject              p_object, 
                       FieldActionObject  p_path )
  {
  }

  public FieldAction cloneAction()
  {
    return copyTo( new NameAction( ) );
  }
}
