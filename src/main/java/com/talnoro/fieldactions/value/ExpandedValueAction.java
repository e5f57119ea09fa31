/*
 * Value-modifying action that the user cannot edit. It is registered under the expanded-value type
 * code and listed alone in ModifyAction's expanded value types.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.value.value.ValueAction;

/**
 * Represents a non-editable modify value field action.
 *
 */
public class ExpandedValueAction extends ValueAction 
{
   static final String NAME = GHMessages.ModifyAction_expandField;
   
   @Override
   public String getActionName() {
      return NAME;
   }

   @Override
   public int getActionType()
   {
      // Shares the code table in ModifyAction, which registers this class under the same number.
      return ModifyAction.EXPANDED_VALUE_TYPE;
   }

   @Override
   public int getOuterType() {
      // Outer type 0, where the validation actions return 1.
      return FieldAction.VALUE;
   }

   @Override
   public boolean isEditable() {
      // Overrides the parent so that this action always reports itself as not editable.
      return false;
   }
   
   public FieldAction cloneAction()
   {
      return copyTo(new ExpandedValueAction());
   }
}
