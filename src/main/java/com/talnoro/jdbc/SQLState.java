package com.talnoro.jdbc;

/**
 * Helper class for values of interest
 * for the SQLException SQLState property
 */
public final class SQLState
{
  /**
   * State for a pooled connection that is closed normally.
   */
  public static final String DB_POOL_CLOSED = "DB_POOL_CLOSED";
  
  /**
   * State for a pooled connection that terminated unexpectedly.
   */
  public static final String DB_RECONNECT_ABORTED = "DB_RECONNECT_ABORTED";

}
