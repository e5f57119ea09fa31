package com.talnoro.fieldactions;

/**
 * Since the action types match in position the action instances,
 * and the actions need thread-safe instances, a mediated should
 * provide instances to the caller
 */
public interface ActionTypeMediator {

  /**
   * Can the given type of action be carried out on this mediator
   * @param actionType
   * @return True of actions of the supplied type are supportted by this mediator
   */
  public boolean isSupportedAction(Class<? extends FieldAction> actionType);

}
