/*
 * Marker type for function-based modify actions. It carries only the display name used for them.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

public interface FunctionAction extends FieldAction
{
   String NAME = GHMessages.ModifyAction_function;
}
