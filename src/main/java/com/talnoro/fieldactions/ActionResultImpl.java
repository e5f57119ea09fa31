/*
 * Result value object whose fields are all fixed at construction except the category, which stays
 * null until a collection's applyContext sets it. The four-argument constructor delegates with no
 * responsible action.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;

public class ActionResultImpl implements ActionResult {

  private final FieldActionObject m_sourceObject;
  private final FieldActionObject m_inputObject;
  /**
   * The PASS initialiser is always overwritten by the constructor's status argument, which is
   * stored as given, even null.
   */
  private ResultLevel m_status = ResultLevel.PASS;
  private final String m_message;
  private final FieldAction m_fieldAction;
  private FieldActionCategory m_category;

  public ActionResultImpl(FieldActionObject sourceObject, FieldActionObject inputObject, ResultLevel status, String message) {
    // With no action, getFieldAction returns null, and toString shows it as the text "null".
    this(sourceObject, inputObject, null, status, message);
  }

  public ActionResultImpl(FieldActionObject sourceObject, FieldActionObject inputObject, FieldAction fieldAction, ResultLevel status, String message) {
    m_sourceObject = sourceObject;
    m_inputObject = inputObject;
    m_fieldAction = fieldAction;
    m_status = status;
    m_message = message;
  }

  @Override
  public FieldActionObject getInputObject() {
    return m_inputObject;
  }

  @Override
  public String getMessage() {
    return m_message;
  }

  @Override
  public FieldActionObject getSourceObject() {
    return m_sourceObject;
  }

  @Override
  public ResultLevel getStatus() {
    return m_status;
  }

  @Override
  public FieldAction getFieldAction() {
    return m_fieldAction;
  }

  @Override
  public FieldActionCategory getFieldActionCategory() {
    return m_category;
  }

  @Override
  public void setFieldActionCategory(FieldActionCategory category) {
    m_category = category;
  }

  @Override
  public String toString() {
    // Concatenates localised labels with the status, message and action; null parts appear as
    // "null" through string concatenation.
    return GHMessages.ActionResultImpl_status + getStatus()
            +  GHMessages.ActionResultImpl_message + getMessage()
            +  GHMessages.ActionResultImpl_action + getFieldAction();
  }

}
