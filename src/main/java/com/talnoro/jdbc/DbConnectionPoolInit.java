/*
 * Base class for listeners that a pool notifies about connection lifecycle events. Its
 * package-private flag is set by the pool after initialiseDbPool and cleared after
 * deinitialiseDbPool, so pool-level setup runs once per listener while the flag stays set.
 */
package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Represents an object that requires processing whenever a new connection is
 * created for the pool, and when connections are removed or the pool is closed.
 */
public abstract class DbConnectionPoolInit
{
	/**
	 * Changed only through the package-private accessors below, which the pool uses.
	 */
	private boolean m_isPoolInitialised = false;

	boolean isDbPoolInitialised()
	{
		return m_isPoolInitialised;
	}

	void setDbPoolInitialised(boolean init)
	{
		m_isPoolInitialised = init;
	}

	/**
	 * Called when a new connection is created for the pool.
	 */
	public abstract void initialiseDbConnection(Connection cn) throws SQLException;

	/**
	 * Called when the connection is being removed from the pool.
	 * This implementation does nothing.
	 */
	public void removeDbConnection(Connection cn)
	{
	}

	/**
	 * Called with a new connection when the pool has not yet been initialised.
	 */
	public abstract void initialiseDbPool(Connection cn) throws SQLException;

	/**
	 * Called when the pool is being closed.
	 * This implementation does nothing.
	 */
	public void deinitialiseDbPool(Connection cn) throws SQLException
	{
	}
}
