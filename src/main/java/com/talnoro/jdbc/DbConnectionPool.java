/*
 * Hands out JDBC connections up to a configured maximum. Released connections are reused, and new
 * ones are created through a factory on demand. All pool state is guarded by the monitor of the
 * free list. obtainConnection first drains free connections, validating each and discarding dead
 * ones. If that yields nothing, it creates a connection while the allocated count is under the
 * resolved maximum, and otherwise waits on the free list until releaseConnection adds one or
 * removeDeadConnection frees a slot and notifies, or the timeout passes. Registered listeners are
 * told about the first connection, every new connection, removed connections and, on close, pool
 * deinitialisation.
 */
package com.talnoro.jdbc;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DbConnectionPool implements IDbConnectionPool
{
    /**
     * Default period of time to wait for a new connection before returning null
     */
    private static long DEFAULT_TIMEOUT = Long.parseLong(System.getProperty("DbConnectionPool.DEFAULT_TIMEOUT", "7500"));

    /**
     * Default period of time to wait for validation of a connection
     */
    private static int DEFAULT_VALIDATION_TIMEOUT = Integer.parseInt(System.getProperty("DbConnectionPool.DEFAULT_VALIDATION_TIMEOUT", "7"));

    /**
     * Counts connections created and not yet removed as dead, whether free or handed out. It is
     * compared against the resolved maximum before another is created, and close does not reset
     * it.
     */
    private int m_allocatedCount = 0;
    /**
     * Idle connections are taken from the front and added at the back. This list is also the
     * monitor that waiting callers block on until a release or close notifies them.
     */
    private final List<Connection> m_freePool = new ArrayList<Connection>();
    private final DbConnectionPoolParameters m_parameters;
    private final DbConnectionFactory m_connectionFactory;
    /**
     * When true, new connections get autocommit on and released ones are switched back to it. When
     * false, new connections get it off and released ones are left as they are.
     */
    private final boolean m_isAutoCommit;
    private boolean m_closed = false;
    private final String m_databaseId;
    /**
     * Stays null until setDatabaseProductName is called.
     */
    private String m_databaseType;

    /**
     * A set, so registering the same initialiser twice adds it only once. Iteration order is
     * unspecified.
     */
    private final Set<DbConnectionPoolInit> m_initialiserListeners = new HashSet<DbConnectionPoolInit>();

    /**
     * Default constructor with autocommit set to true on connections
     * @param params the connection params
     * @param factory the connection factory
     */
    public DbConnectionPool(DbConnectionPoolParameters params, DbConnectionFactory factory)
    {
        // Passes a null database id, which getDatabaseId then returns.
        this(params, factory, null);
    }

    /**
     * Constructor with autocommit set to true on connections
     * @param params the connection params
     * @param factory the connection factory
     * @param databaseId optional identifier to string to another instance of a database e.g. the JMS broker url for a JMS database
     */
    public DbConnectionPool(DbConnectionPoolParameters params, DbConnectionFactory factory, String databaseId)
    {
        // Autocommit defaults to true.
        this(params, factory, databaseId, true);
    }

    /**
     * @param params the connection params
     * @param factory the connection factory
     * @param databaseId optional identifier to string to another instance of a database e.g. the JMS broker url for a JMS database
     * @param isAutoCommit whether or not the connections should turn autocommit on.
     */
    public DbConnectionPool(DbConnectionPoolParameters params, DbConnectionFactory factory, String databaseId, boolean isAutoCommit)
    {
        m_parameters = params;
        m_connectionFactory = factory;
        m_databaseId = databaseId;
        m_isAutoCommit = isAutoCommit;
    }

    @Override
    public void addConnectionInitialiser(DbConnectionPoolInit init)
    {
        this.m_initialiserListeners.add(init);
    }

    @Override
    public void close()
    {
        // Only connections sitting in the free list are closed here. Connections currently handed
        // out are closed by releaseConnection once the closed flag is set.
        synchronized (m_freePool)
        {
            Iterator<Connection> connections = m_freePool.iterator();
            while (connections.hasNext())
            {
                try
                {
                    Connection cn = connections.next();

                    //Close the pool - which calls the unintialise on any pool listeners
                    Iterator<DbConnectionPoolInit> listeners = m_initialiserListeners.iterator();
                    while (listeners.hasNext())
                    {
                        DbConnectionPoolInit listener = listeners.next();
                        // Each listener is deinitialised once, with the first free connection,
                        // while its flag is set. Clearing the flag makes later connections skip
                        // it, and with an empty free list no listener is deinitialised.
                        if (listener.isDbPoolInitialised())
                        {
                            listener.deinitialiseDbPool(cn);
                            listener.setDbPoolInitialised(false);
                        }
                    }

                    // A failure from a listener or from closing skips the rest of that
                    // connection's work, but the loop carries on with the next one.
                    cn.close();
                }
                catch (SQLException e)
                {
                }
            }

            // notifyAll wakes every caller blocked in obtainConnection. Their wait loop then exits
            // on the closed flag and they return null.
            m_closed = true;
            m_freePool.notifyAll();
        }
    }

    @Override
    public DbConnectionFactory getConnectionFactory()
    {
        return m_connectionFactory;
    }

    @Override
    public String getDatabaseId()
    {
        return m_databaseId;
    }

    @Override
    public String getDatabaseProductName()
    {
        return m_databaseType;
    }

    @Override
    public DbConnectionPoolParameters getParameters()
    {
        return m_parameters;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // Null means either the pool is closed or nothing became free within DEFAULT_TIMEOUT, and
        // both are reported as the same timeout exception.
        Connection connection = obtainConnection(DEFAULT_TIMEOUT);
        if (connection == null)
        {
            throw new SQLException(new StringBuilder("Timeout fetch Connection from pool ").append(DEFAULT_TIMEOUT).append("ms").toString());
        }

        return connection;
    }

    /**
     * Returns a connection or null. The order is: reuse a valid free connection, else create one
     * while fewer than the maximum exist, else wait. For example, with a maximum of 5, 5 allocated
     * and none free, a timeout of 7500 ms waits until a release wakes it or 7500 ms pass.
     * Everything runs holding the free list monitor, so creating a connection also blocks
     * releases.
     */
    private Connection obtainConnection(long timeout) throws SQLException
    {
        synchronized (m_freePool)
        {
            if (m_closed)
            {
                return null;
            }

            // Each dead free connection is discarded and lowers the allocated count, which can let
            // the next branch create a replacement.
            while (m_freePool.size() > 0)
            {
                Connection freeConnection = m_freePool.remove(0);
                if (X_isConnectionValid(freeConnection))
                {
                    return freeConnection;
                }

                removeDeadConnection(freeConnection);
            }

            // getResolvedMaxConnections falls back to 1 when the setting cannot be parsed.
            if (m_allocatedCount < m_parameters.getResolvedMaxConnections())
            {
                Connection newConnection = m_connectionFactory.getConnection(m_parameters);
                // Schema and autocommit are set before the count is raised. If either, or a
                // listener, throws, the connection is closed and uncounted and the exception
                // propagates.
                boolean counted = false;
                try
                {
                    setDefaultSchema(newConnection, m_parameters.getSchema(), m_parameters.getDriverClass());
                    newConnection.setAutoCommit(m_isAutoCommit);
                    ++m_allocatedCount;
                    counted = true;
                    // The first new connection also triggers each listener's pool initialisation.
                    X_notifyNewConnection(newConnection);
                    return newConnection;
                }
                catch (SQLException | RuntimeException e)
                {
                    if (counted)
                    {
                        --m_allocatedCount;
                    }
                    try
                    {
                        newConnection.close();
                    }
                    catch (SQLException e1)
                    {
                    }
                    throw e;
                }
            }

            // The deadline is measured from here, so wake-ups that find nothing still count
            // against the same total timeout.
            long startWait = System.currentTimeMillis();
            while (!m_closed)
            {
                try
                {
                    long waitFor = 0;
                    if (timeout != 0)
                    {
                        // Computes the remaining time. For example, timeout 7500 with 3000 ms
                        // spent gives 4500, and zero or less returns null. A timeout of 0 leaves
                        // waitFor at 0, which Object.wait treats as waiting without limit.
                        waitFor = startWait - System.currentTimeMillis() + timeout;
                        if (waitFor <= 0)
                        {
                            return null;
                        }
                    }

                    // Releases the monitor while waiting. An interrupt is swallowed and the loop
                    // continues.
                    m_freePool.wait(waitFor);
                }
                catch (InterruptedException e)
                {
                }

                // Another waiter may already have taken the released connection, so an empty list
                // just loops back to wait out the remaining time, unless removing a dead connection,
                // here or through removeDeadConnection, left a slot free for a replacement.
                while (m_freePool.size() > 0)
                {
                    Connection freeConnection = m_freePool.remove(0);
                    if (X_isConnectionValid(freeConnection))
                    {
                        return freeConnection;
                    }

                    removeDeadConnection(freeConnection);
                }
                if (m_allocatedCount < m_parameters.getResolvedMaxConnections())
                {
                    return obtainConnection(timeout);
                }
            }

            return null;
        }
    }

    /**
     * Sets the schema to the supplied schema on the connection.
     * Using templates from the supported drivers.
     *
     * @param connection (required)
     * @param schema (required but can be empty)
     * @param driverClass to choose the SQL template (required but can be empty or unknown)
     * @throws SQLException
     */
    public static void setDefaultSchema(Connection connection, String schema, String driverClass) throws SQLException
    {
        // A null or empty schema runs no statement, leaving the connection's default schema.
        if (StringUtils.isNotEmpty(schema))
        {            
            // Each template statement is a format string into which the schema name is
            // substituted, and all are run in order on the same connection.
            DriverTemplate dt = DriverTemplate.findByDriverClass(driverClass);
            for (String sql : dt.getSetSchemaStatements())
            {
                Statement s = null;
                try 
                {
                    s = connection.createStatement();
                    s.execute(String.format(sql, schema));
                }
                finally
                {
                    // Closing in finally keeps the statement from leaking when execute throws. A
                    // close failure is ignored, so the execute exception, if any, is what
                    // propagates.
                    if (s != null) 
                    {
                        try
                        {
                            s.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the driver reports the connection valid within DEFAULT_VALIDATION_TIMEOUT
     * seconds. A driver lacking isValid throws AbstractMethodError, and then creating and closing
     * a statement serves as the check. Any other exception leaves the result false, and every
     * false result logs a warning naming the connection.
     */
    private boolean X_isConnectionValid(Connection connection) throws SQLException
    {
        boolean valid = false;
        String exceptionError = "";
        try
        {
            valid = connection.isValid(DEFAULT_VALIDATION_TIMEOUT);

        } catch (Exception e)
        {
            // This text is appended to the warning logged below.
            exceptionError = new StringBuilder( " Invalid timeout ").append(DEFAULT_VALIDATION_TIMEOUT).append(". This should be a positive Integer.").toString();
        }

        catch (AbstractMethodError e)
        {
            //driver doesn't support isValid. try creating a statement
            try {
                Statement s = connection.createStatement();
                s.close();
                valid = true;
            } catch (SQLException e1)
            {
                //Statement failed. return invalid
            }
        }

        if (!valid)
        {
            LoggerFactory.getLogger(DbConnectionPool.class.getName()).log(Level.WARNING,new StringBuilder("The existing pooled DB connection ' ").append(connection).append("' is no longer valid and will be removed.")
            .append (exceptionError).toString());
         }

        return valid;
    }

    @Override
    public void releaseConnection(Connection connection)
    {
        // A null connection is ignored.
        if (connection != null)
        {
            synchronized (m_freePool)
            {
                // After close, the connection is closed instead of pooled and the simulation
                // database clean-up runs. A SQLException from close skips that clean-up.
                if (m_closed)
                {
                    try
                    {
                        connection.close();
                        m_parameters.cleanSimulationDatabase();
                    }
                    catch (SQLException e)
                    {
                    }
                    return;
                }

                // A connection already in the free list is not added again, so a double release
                // cannot hand it to two callers.
                if (!m_freePool.contains(connection))
                {
                    try
                    {
                        // Reset autocommit back to true for all connections
                        // competely overwrites any user specified value for the
                        // connection.
                        if (m_isAutoCommit && !connection.getAutoCommit())
                        {
                            connection.setAutoCommit(true);
                        }
                    }
                    catch (SQLException e1)
                    {
                    }
                    m_freePool.add(connection);
                    // notify wakes a single waiter, matching the single connection added.
                    m_freePool.notify();
                }
            }
        }
    }

    @Override
    public void removeDeadConnection(Connection connection)
    {
        // Listeners are told before the lock is taken. The connection is removed from the free
        // list if present, and every call lowers the allocated count by one, freeing a slot for a
        // new connection, and wakes one waiter to create it.
        Iterator<DbConnectionPoolInit> listeners = m_initialiserListeners.iterator();
        while (listeners.hasNext())
        {
            DbConnectionPoolInit listener = listeners.next();
            listener.removeDbConnection(connection);
        }

        synchronized (m_freePool)
        {
            m_freePool.remove(connection);
            --m_allocatedCount;
            m_freePool.notify();
        }
    }

    @Override
    public void setDatabaseProductName(String dbType)
    {
        m_databaseType = dbType;
    }

    /**
     * Null entries are skipped. Each listener's pool initialisation runs on the first new
     * connection it sees while its flag is clear, and per-connection initialisation runs for every
     * new connection. A listener exception stops the loop and propagates out of obtainConnection.
     */
    private void X_notifyNewConnection(Connection cn) throws SQLException
    {
        Iterator<DbConnectionPoolInit> listeners = m_initialiserListeners.iterator();
        while (listeners.hasNext())
        {
            DbConnectionPoolInit listener = listeners.next();
            if (listener != null){
                if (!listener.isDbPoolInitialised())
                {
                    listener.initialiseDbPool(cn);
                    listener.setDbPoolInitialised(true);
                }

                listener.initialiseDbConnection(cn);
            }
        }
    }

    /**
     * Check if the database is potentially an oracle database via checking the
     * driver to see if it contains the string oracle
     * @return true if the database type (oracle) supports DBMS_OUTPUT
     */
    public boolean supportsDBMS_OUTPUT()
    {
        DbConnectionPoolParameters params = getParameters();
        if(params != null)
        {
            String driverClass = params.getDriverClass();
            if (driverClass != null)
            {
                // Case-insensitive substring check on the driver class. Null parameters or a null
                // driver class give false.
                return driverClass.toLowerCase().contains("oracle");
            }
        }
        return false;
    }
}
