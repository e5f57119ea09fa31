/*
 * Front end for reporting into an ActionResultCollection. It fixes the source object, input object
 * and action once, and each level method builds an ActionResultImpl from them. Results are built
 * and added only when the collection has that level enabled. input and source return new writers
 * that share the same collection with one object swapped, leaving this writer unchanged.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;

public class ActionResultWriter {

  private final FieldActionObject sourceObject;
  private final FieldActionObject inputObject;
  private final FieldAction fieldAction;
  private final ActionResultCollection resultSet;

  public ActionResultWriter(final ActionResultCollection resultSet, final FieldActionObject sourceObject, final FieldActionObject inputObject, final FieldAction fieldAction) {
    this.resultSet = resultSet;
    this.sourceObject = sourceObject;
    this.inputObject = inputObject;
    this.fieldAction = fieldAction;
  }

  /**
   * Log a pass message.
   * @param passMessage
   */
  public void pass(final String passMessage) {
    addResult(ResultLevel.PASS, passMessage);
  }

  /**
   * Log a warning message.
   * @param warningMessage
   */
  public void warning(final String warningMessage) {
    addResult(ResultLevel.WARNING, warningMessage);
  }

  /**
   * Log a compilation error.
   * @param compileMessage
   */
  public void compile(final String compileMessage) {
    addResult(ResultLevel.COMPILE, compileMessage);
  }

  /**
   * Log a fatal error.
   * @param fatalMessage
   */
  public void fatal(final String fatalMessage) {
    addResult(ResultLevel.FATAL, fatalMessage);
  }

  private void addResult(final ResultLevel resultLevel, final String message) {
    // The check happens before construction, so nothing is allocated for a disabled level, e.g.
    // with only FATAL enabled, warning(...) does nothing.
    if(resultSet.isStatusSupportted(resultLevel)) {
      resultSet.add(new ActionResultImpl(sourceObject, inputObject, fieldAction, resultLevel, message));
    }
  }
  
  public boolean isStatusSupportted(ResultLevel level) {
    return resultSet.isStatusSupportted(level);
  }    
  
  public ActionResultWriter input(final FieldActionObject inputObject) {
    // Returns a fresh writer rather than mutating this one, so the original keeps reporting
    // against its own input.
    return new ActionResultWriter(resultSet, sourceObject, inputObject, fieldAction);
  }

  public ActionResultWriter source(final FieldActionObject sourceObject) {
    return new ActionResultWriter(resultSet, sourceObject, inputObject, fieldAction);
  }

  /**
   * @return the current input object
   */
  public FieldActionObject getInputObject() {
		return inputObject;
	}

  /**
   * @return the current source object
   */
  public FieldActionObject getSourceObject() {
		return sourceObject;
	}

  /**
   * @return the current field action
   */
  public FieldAction getFieldActionObject() {
		return fieldAction;
	}
}
