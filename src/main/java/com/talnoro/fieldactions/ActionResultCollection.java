/*
 * Contract for a sink of ActionResults that tracks, per ResultLevel, whether that level is enabled
 * and how many results of it have been added. A producer enables the levels it wants, optionally
 * sets a category context, then adds results. ActionResultWriter checks isStatusSupportted before
 * adding, so through it, results of disabled levels never reach add. NONE is a shared sink that
 * discards everything.
 */
package com.talnoro.fieldactions;

import java.util.Collection;

/**
 * To allow efficient handling of validate results, a particular action's
 * inputs and messages are encapsulated in a result object.  An implementation
 * may handle the storage of these results or just act as a feed pipe for
 * onward consumption.
 */
public interface ActionResultCollection {

  public static enum ResultLevel {
    PASS,
    WARNING,
    COMPILE, // node will be actively detrimental to the API operation 
    FATAL // node will cause the code validation to fail
  }
  
  /** A shared no-op collection. */
  public static final ActionResultCollection NONE = new ActionResultCollection() {
    // NONE keeps nothing, so there is no collection to return.
    @Override
    public Collection<ActionResult> asCollection() {
      throw new UnsupportedOperationException();
    }
    
    @Override
    public void add(ActionResult result) {
      // Do nothing;
    }

    @Override
    public void setStatusFlag(ResultLevel status, boolean active) {
      // The shared instance refuses to be configured; because isStatusSupportted is always false
      // here, a writer built on NONE never calls add at all.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean isStatusSupportted(ResultLevel status) {
      return false;
    }

    @Override
    public int getStatusCount(ResultLevel status) {
      return 0;
    }

    @Override
    public void setContext(FieldActionCategory category) {
      // Do nothing.
    }
  };
  
  /**
   * If this collection "supports" the supplied result level then
   * results of that level can be added to this collection.  It
   * the level is not "supported" then it can be marked accordingly.
   * (and any attempt to count results of that level will return 0).
   * <p>
   * It is up to the caller to only add results which are "supported".  If this
   * is not the case then the addition of a result may result in an exception.
   * @param status
   * @param active
   */
  public void setStatusFlag(ResultLevel status, boolean active);
  
  /**
   * True while setStatusFlag(status, true) is in effect, i.e. enabled and not since disabled.
   */
  public boolean isStatusSupportted(ResultLevel status);

  /**
   * Filter every {@code FieldActionResult} in the set of results - count the ones which match criterion.
   * @param status
   * @return
   */
  public int getStatusCount(ResultLevel status);

  /**
   * Indicate that any result sent to this context should have the given field action category associated with it if
   * not already.
   * @param category
   */
  public void setContext(FieldActionCategory category);

  
  /** 
   * Turn the collection into a set for direct access. 
   * @return The results in a set form, alternatively throws {@code UnsupportedOperationException}
   */
  public Collection<ActionResult> asCollection();

  /**
   * Add a new validate result to the collection.
   * @param result
   */
  public void add(ActionResult result);
}
