/*
 * Base for result collections that count results per level. setStatusFlag turns counting on or off
 * for a level, and add passes each result through applyContext, hands what survives to the
 * subclass's doAdd, then bumps that level's count. A level must be enabled before its results
 * arrive, because only enabled levels are ever counted.
 */
package com.talnoro.fieldactions;

import java.util.Collection;
import java.util.EnumMap;

public abstract class AbstractActionResultCollection implements ActionResultCollection {

  private FieldActionCategory category;
  /**
   * A key's presence marks its level as enabled; the value is the number of results of that level
   * added since it was last enabled.
   */
  private final EnumMap<ResultLevel, Integer> counts;

  public AbstractActionResultCollection() {
    this.counts = new EnumMap<>(ResultLevel.class);
  }

  @Override
  final public void setStatusFlag(ResultLevel status, boolean active) {
      // Enabling a level that is already enabled keeps its count instead of resetting it, while
      // disabling it drops the count, so a later re-enable starts again from 0.
      if (active) {
        if (!counts.containsKey(status)) {
          // add a new element to indicate it should be counted
          counts.put(status, 0);
        }
      } else {
        // remove the element to indicate that it should no longer be counted
        counts.remove(status);
      }
  }

  @Override
  public void setContext(FieldActionCategory category) {
      this.category = category;
  }

  @Override
  final public void add(ActionResult result) {
    // An override of applyContext may return null to drop the result, and then it is neither
    // stored nor counted.
    result = applyContext(result);
    if(result != null) {
      doAdd(result);
      incrementStatusCount(result.getStatus());
    }
  }


  /**
   * @param result see {@code add} for status.
   * @return may change status or return null to prevent the passing of the result
   */
  protected ActionResult applyContext(ActionResult result) {
    if (result.getFieldActionCategory() == null) {
      result.setFieldActionCategory(category);
    }
    return result;
  }

  /**
   * @param result see {@code add} for status.
   */
  protected abstract void doAdd(ActionResult result);

  @Override
  final public boolean isStatusSupportted(ResultLevel status) {
    return counts.containsKey(status);
  }

  /**
   * A disabled level is still stored by doAdd but not counted, e.g. with only FATAL enabled,
   * adding a WARNING leaves getStatusCount(WARNING) at 0.
   */
  protected final void incrementStatusCount(ResultLevel status) {
    Integer count = counts.get(status);
    if (count != null) {
      counts.put(status, count + 1);
    }
  }

  @Override
  final public int getStatusCount(ResultLevel status) {
    Integer count = counts.get(status);
    if (count != null) {
      return count.intValue();
    }
    return 0;
  }

  @Override
  public Collection<ActionResult> asCollection() {
    throw new UnsupportedOperationException();
  }
}
