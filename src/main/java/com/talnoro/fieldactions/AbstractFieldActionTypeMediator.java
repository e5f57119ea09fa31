/*
 * Permissive default mediator: every action type counts as supported and may be added to or
 * removed from any group. Yet no types are listed for any category, and getNewFieldActionInstance
 * always returns null, so it never creates an instance.
 */
package com.talnoro.fieldactions;

import java.util.Collections;
import java.util.List;

public class AbstractFieldActionTypeMediator implements FieldActionTypeMediator{

  @Override
  public boolean isSupportedAction(final Class<? extends FieldAction> actionType) {
    return true;
  }

  @Override
  public FieldAction getNewFieldActionInstance(final FieldActionCategory fieldActionCategory) {
    return null;
  }

  @Override
  public List<Class<? extends FieldAction>> getSupportedTypes(final FieldActionCategory category) {
    return Collections.emptyList();
  }

  @Override
  public boolean canAddAction(Class<? extends FieldAction> type, FieldActionGroup group) {
    return true;
  }

  @Override
  public boolean canRemoveAction(Class<? extends FieldAction> type, FieldActionGroup group) {
    return true;
  }

}
