/*
 * Read-only view of one action outcome: the object tree the action was applied to, the node that
 * raised it, a message, a ResultLevel, the responsible action (possibly null) and a category. The
 * category is the one settable part; AbstractActionResultCollection.add overwrites it with the
 * collection's current context before storing the result.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;

public interface ActionResult {

  /**
  *
  * @return the object tree to which this result has been applied
  */
  public abstract FieldActionObject getInputObject();

  /**
   *
   * @return the error/warning/info message for this result instance
   */
  public abstract String getMessage();

  /*
   * @return the node to which this action was applied and caused an error or is logged as an information message.
   */
  public abstract FieldActionObject getSourceObject();

  /**
   *
   * @return error status for this action - pass / warning / compile / fatal
   */
  public abstract ResultLevel getStatus();

  /**
   * returns the field action which caused the error, may be {@code null} for certain types of error.
   */
  public abstract FieldAction getFieldAction();

  /**
   * The category of field action on which the result operated.
   */
  public FieldActionCategory getFieldActionCategory();

  /**
   * This should be set to the category of field action on which the result operated.
   */
  public void setFieldActionCategory(FieldActionCategory category);
}
