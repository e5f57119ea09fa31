/*
 * Checks the JDBC connection layer using a recording driver, dynamic proxies for Connection and
 * Statement, and factory subclasses that hand out those proxies. The proxy tests expect the URL to
 * be rewritten to the proxy's port and the database host and port to be recorded as the proxy
 * target. The pool tests use a pool with a single slot. They show that a connection failing its
 * setup is closed and frees the slot, and that a waiter is woken when a dead connection is
 * released or removed. Other tests cover stored procedure parameters, driver templates, the schema
 * switch and deleting the simulation database.
 */
package com.talnoro.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.proxyextension.ProxyExtensionRegistryTest.TestDefinition;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection through a proxy goes to the proxy's host and port, and the proxy to the database's.
 * Also what connections rest on: the driver templates, stored procedure parameters and the
 * simulation database of a stub.
 */
class DbConnectionFactoryTest {

    /** The driver the parameters name; it keeps the URL it is asked to connect to. */
    public static class UrlDriver implements Driver {
        /**
         * The field is static, so the URL from the last connect call can be read after the
         * connection is made through the class name given in the parameters.
         */
        static String url;

        @Override
        public Connection connect(String url, Properties info) {
            UrlDriver.url = url;
            // connect returns null, and the tests only look at the recorded URL.
            return null;
        }

        @Override
        public boolean acceptsURL(String url) {
            return true;
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
            return new DriverPropertyInfo[0];
        }

        @Override
        public int getMajorVersion() {
            return 1;
        }

        @Override
        public int getMinorVersion() {
            return 0;
        }

        @Override
        public boolean jdbcCompliant() {
            return false;
        }

        @Override
        public Logger getParentLogger() {
            return null;
        }
    }

    @Test
    void anOracleUrlIsRewrittenToThePortOfTheProxy() throws Exception {
        // an Oracle service URL without a port targets the default port 1521
        String[][] cases = {
            {"jdbc:oracle:thin:@db.example:1522:ORCL", "jdbc:oracle:thin:@proxy.invalid:3128:ORCL", "db.example:1522"},
            {"jdbc:oracle:thin:scott/tiger@//db.example/ORCLPDB", "jdbc:oracle:thin:scott/tiger@//proxy.invalid:3128/ORCLPDB", "db.example:1521"},
        };
        // Each case holds the original URL, the URL the driver should receive, and the host:port
        // expected as the proxy target. The second URL has no port, so 1521 is expected.
        for (String[] c : cases) {
            DbConnectionParameters params = new DbConnectionParameters(UrlDriver.class.getName(), c[0], "scott", null, null);
            TestDefinition proxy = new TestDefinition();
            // Only the port is set here, so the host in the rewritten URL comes from the test
            // definition itself.
            proxy.port = "3128";
            params.setUseProxy(true);
            params.setProxyDefinition(proxy);

            new DbConnectionFactory().getConnection(params);

            assertEquals(c[1], UrlDriver.url);
            // target records where the proxy is to forward: the database's own host and port.
            assertEquals(c[2], proxy.target);
        }
    }

    @Test
    void aUrlEndingAtItsPortIsRewrittenWithNothingAfterThePort() throws Exception {
        // Nothing follows the port, so the rewritten URL must end at the proxy's port.
        DbConnectionParameters params = new DbConnectionParameters(UrlDriver.class.getName(), "jdbc:postgresql://db.example:5432", "scott", null, null);
        TestDefinition proxy = new TestDefinition();
        proxy.port = "3128";
        params.setUseProxy(true);
        params.setProxyDefinition(proxy);

        new DbConnectionFactory().getConnection(params);

        assertEquals("jdbc:postgresql://proxy.invalid:3128", UrlDriver.url);
    }

    @Test
    void anInAndAnOutParameterOfOneNameAtTwoIndexesStayTwoParameters() {
        StoredProcedure procedure = new StoredProcedure("C", "S", "P");
        // Both parameters share a name but differ in index and direction, and each must still be
        // found by its own index and direction.
        procedure.addParameter("ID", "INTEGER", 0, "IN");
        procedure.addParameter("ID", "INTEGER", 1, "OUT");

        assertEquals("IN", procedure.getInParameter(0).getDirection());
        assertEquals("OUT", procedure.getOutParameter(1).getDirection());
        assertEquals(2, procedure.getParameterList().size());
    }

    @Test
    void bothJtdsTemplatesAreListedAndTheJtdsClassStillSwitchesTheSchemaWithUse() throws Exception {
        List<DriverTemplate> templates = Arrays.asList(DriverTemplate.getTemplates());
        // The MSSQL jTDS template and a separate Sybase jTDS template must both be listed.
        assertTrue(templates.contains(DriverTemplate.MSSQL_JTDS));
        assertTrue(templates.stream().anyMatch(t -> "Sybase (jTDS)".equals(t.getDBType())));

        List<String> executed = new ArrayList<>();
        Statement statement = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Statement.class},
                (p, m, a) -> "execute".equals(m.getName()) && executed.add((String) a[0]));
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
                (p, m, a) -> "createStatement".equals(m.getName()) ? statement : null);
        DbConnectionPool.setDefaultSchema(connection, "SALES", DriverTemplate.MSSQL_JTDS.getDriverClass());
        // For the jTDS driver class, the schema is switched by executing a USE statement.
        assertEquals(List.of("USE SALES"), executed);
    }

    @Test
    void aNewConnectionThatFailsToSetUpIsClosedAndFreesItsPoolSlot() throws Exception {
        // fail[0] makes setAutoCommit throw and fail[1] makes the initialiser throw. The test
        // flips them between calls.
        boolean[] fail = {true, false};
        List<Object> closed = new ArrayList<>();
        DbConnectionFactory factory = new DbConnectionFactory() {
            @Override
            public Connection getConnection(DbConnectionParameters params) {
                // Each call gives a new proxy, so every close can be counted separately.
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (p, m, a) -> {
                    if ("setAutoCommit".equals(m.getName()) && fail[0]) {
                        throw new SQLException("autocommit refused");
                    }
                    if ("close".equals(m.getName())) {
                        closed.add(p);
                    }
                    // isValid answers true, so a pooled connection counts as live.
                    return "isValid".equals(m.getName()) ? Boolean.TRUE : null;
                });
            }
        };
        // With a single slot, the last getConnection can succeed only if both failed attempts gave
        // the slot back.
        DbConnectionPool pool = new DbConnectionPool(new DbConnectionPoolParameters(UrlDriver.class.getName(), "jdbc:x://db.example:1/d", "scott", null, null, "1"), factory);
        pool.addConnectionInitialiser(new DbConnectionPoolInit() {
            @Override
            public void initialiseDbConnection(Connection cn) throws SQLException {
                if (fail[1]) {
                    throw new SQLException("initialiser failed");
                }
            }

            @Override
            public void initialiseDbPool(Connection cn) {
            }
        });

        // the autocommit failure, then a listener failure: each connection is closed, and the one slot is free again
        assertThrows(SQLException.class, pool::getConnection);
        fail[0] = false;
        fail[1] = true;
        // This time setup gets past setAutoCommit, and the initialiser is what fails.
        assertThrows(SQLException.class, pool::getConnection);
        // Both failed connections were closed, giving two recorded close calls.
        assertEquals(2, closed.size());
        fail[1] = false;
        assertNotNull(pool.getConnection());
    }

    @Test
    void aWaiterGetsANewConnectionWhenTheOneReleasedIsDeadOrRemoved() throws Exception {
        DbConnectionFactory factory = new DbConnectionFactory() {
            @Override
            public Connection getConnection(DbConnectionParameters params) {
                // Each connection has its own closed flag, so isValid turns false only for the one
                // that was closed.
                boolean[] closed = {false};
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (p, m, a) -> {
                    closed[0] |= "close".equals(m.getName());
                    // getAutoCommit answers true and every other method returns null.
                    return "isValid".equals(m.getName()) ? Boolean.valueOf(!closed[0]) : "getAutoCommit".equals(m.getName()) ? Boolean.TRUE : null;
                });
            }
        };
        DbConnectionPool pool = new DbConnectionPool(new DbConnectionPoolParameters(UrlDriver.class.getName(), "jdbc:x://db.example:1/d", "scott", null, null, "1"), factory);
        // This takes the pool's only slot, so later callers must wait.
        Connection first = pool.getConnection();

        // with the one slot taken, a waiter is woken by a dead connection's release, then by a removal
        Connection[] got = new Connection[2];
        for (int i = 0; i < 2; i++) {
            // A final copy of the loop index for use inside the lambda.
            int n = i;
            Thread waiter = new Thread(() -> {
                try {
                    got[n] = pool.getConnection();
                } catch (SQLException e) {
                }
            });
            // The thread is a daemon, so a waiter stuck in the pool cannot keep the JVM running.
            waiter.setDaemon(true);
            waiter.start();
            // The test waits until the waiter is in a timed wait, which it expects to mean the
            // waiter is blocked inside the pool waiting for the slot.
            while (waiter.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(5);
            }
            if (n == 0) {
                // The connection is closed before it is released, so its isValid is false and the
                // waiter must be given a new connection.
                first.close();
                pool.releaseConnection(first);
            } else {
                // The second waiter is woken when the first waiter's connection is removed as
                // dead, which frees the slot.
                pool.removeDeadConnection(got[0]);
            }
            // The join is bounded, so a waiter that never wakes leaves got[n] null and the
            // assertion fails.
            waiter.join(2000);
            assertNotNull(got[n]);
        }
    }

    @Test
    void clearingTheSimulationDatabaseDeletesTheOneInUse(@TempDir Path home) throws Exception {
        // Points the integrated database home at the temporary directory and keeps the old value
        // for restoring.
        String before = System.setProperty(IntegratedDBServer.HOME_PROPERTY, home.toString());
        try {
            DbConnectionParameters params = new DbConnectionParameters(UrlDriver.class.getName(), "jdbc:x://db.example:1/d", "scott", null, null);
            params.setUseIntegratedDB(true);
            String url = params.getEffectiveStubUrl();
            // The database name is the text in the stub URL between the last "/" and the first
            // ";", and a directory with that name is created under the home directory.
            Path database = Files.createDirectory(home.resolve(url.substring(url.lastIndexOf('/') + 1, url.indexOf(';'))));

            params.cleanSimulationDatabase();

            // Cleaning must remove the database directory that the parameters point at.
            assertFalse(Files.exists(database));
        } finally {
            // The property is restored exactly as it was, and cleared if it had no value before.
            if (before == null) {
                System.clearProperty(IntegratedDBServer.HOME_PROPERTY);
            } else {
                System.setProperty(IntegratedDBServer.HOME_PROPERTY, before);
            }
        }
    }
}
