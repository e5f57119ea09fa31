/*
 * List-backed result collection. The constructor enables counting for each given level, and every
 * accepted result is appended in arrival order, read back by index, size or asCollection.
 */
package com.talnoro.fieldactions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActionResultList extends AbstractActionResultCollection {

  private List<ActionResult> m_actionResultList;

  public ActionResultList(ResultLevel... flags) {
    // enable counting for each requested level
    for (ResultLevel flag : flags) {
      setStatusFlag(flag, true);
    }
  }

  public ActionResult get(final int index) {
    // Out-of-range indexes, negatives included, yield null instead of throwing.
    try {
      return lazyList().get(index);
    } catch (IndexOutOfBoundsException e) {
      return null;
    }
  }

  public int size() {
    return lazyList().size();
  }

  @Override
  protected void doAdd(ActionResult result) {
    lazyList().add(result);
  }

  /**
   * The list is created on first use, so every accessor goes through here; asCollection returns
   * this live list itself.
   */
  private List<ActionResult> lazyList() {
    if (m_actionResultList == null) {
      m_actionResultList = new ArrayList<>();
    }
    return m_actionResultList;
  }

  @Override
  public Collection<ActionResult> asCollection() {
    return lazyList();
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (ActionResult result : lazyList()) {
      sb.append(result.toString() + "\n");
    }
    return sb.toString();
  }
}
