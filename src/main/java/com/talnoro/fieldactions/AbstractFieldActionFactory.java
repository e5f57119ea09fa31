/*
 * Default FieldActionFactory whose four ensure hooks, each given a parent MessageFieldNode and the
 * FieldActionGroup to fill, all leave the group unchanged, so a concrete factory overrides only
 * the hooks it needs.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

public abstract class AbstractFieldActionFactory implements FieldActionFactory {

  @Override
  public void ensureLeafModifyActions(final MessageFieldNode parent, final FieldActionGroup group) {
    // do nothing by default
  }

  @Override
  public void ensureMessageModifyActions(final MessageFieldNode parent, final FieldActionGroup group) {
    // do nothing by default
  }

  @Override
  public void ensureLeafValidateActions(final MessageFieldNode parent, final FieldActionGroup group) {
    // do nothing by default
  }

  @Override
  public void ensureLeafPrimaryAction(final MessageFieldNode parent, final FieldActionGroup group) {
    // do nothing by default
  }

}
