/*
 * Contract for a pool that lends JDBC connections: a caller takes one with getConnection and must
 * hand it back with releaseConnection, or with removeDeadConnection if it seems broken, while
 * close tears the pool down and connections still out are shut when returned.
 */
package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

//
// DatabasePools should own the Connections they give out... the
// Thread who wants one must arrange to return that connection in
// a timely manner.

public interface IDbConnectionPool {

	public void addConnectionInitialiser(DbConnectionPoolInit init);

	public Connection getConnection() throws ClassNotFoundException, SQLException;

	/**
	 * Removes a connection that is suspected to be dead from the pool.
	 *
	 * @param cn
	 *            The suspected dead connection.
	 */
	public void removeDeadConnection(Connection cn);

	// release back to the pool for reuse
	public void releaseConnection(Connection cn);

	/**
	 * Destroys any resources associated with the pool. If a resource is in use
	 * in any form then the resource will be shutdown when it is released
	 * (returned to the pool).
	 */
	public void close();

	public DbConnectionPoolParameters getParameters();

	public String getDatabaseId();

	public void setDatabaseProductName(String name);

	public String getDatabaseProductName();

	public DbConnectionFactory getConnectionFactory();
}
