package com.talnoro.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.talnoro.jdbc.mysql.MySQLTableUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.utils.password.Password;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Against a MariaDB (or MySQL) server reached with MySQL Connector/J: the URL, user and password
 * come from the system properties a3.test.jdbc.url/user/password or the environment variables
 * A3_TEST_JDBC_URL/USER/PASSWORD (for example jdbc:mysql://localhost:3306/a3test); without a URL
 * the tests are skipped. The user needs to create and drop tables and procedures in that database.
 */
class DbConnectionIT {

    private static DbConnectionPoolParameters params;
    private static DbConnectionPoolWithSchemaSupport pool;

    private static String setting(String name) {
        String value = System.getProperty("a3.test.jdbc." + name);
        return value != null ? value : System.getenv("A3_TEST_JDBC_" + name.toUpperCase());
    }

    @BeforeAll
    static void createTableAndProcedure() throws Exception {
        String url = setting("url");
        assumeTrue(url != null && !url.isEmpty(), "A3_TEST_JDBC_URL is not set");
        // a pool with no free connection gives up after this many milliseconds
        System.setProperty("DbConnectionPool.DEFAULT_TIMEOUT", "300");
        Password password = new Password();
        password.setPassword(setting("password"));
        params = new DbConnectionPoolParameters(DriverTemplate.MY_SQL.getDriverClass(), url, setting("user"), password, null, "1");
        pool = new DbConnectionPoolWithSchemaSupport(params, new DbConnectionFactory(), "p18");
        X_execute("DROP PROCEDURE IF EXISTS P18_FIND_NAME",
                "DROP TABLE IF EXISTS P18_ORDERS",
                "CREATE TABLE P18_ORDERS (ID INTEGER NOT NULL, NAME VARCHAR(40), PLACED TIMESTAMP NULL)",
                "CREATE PROCEDURE P18_FIND_NAME(IN P_ID INTEGER, OUT P_NAME VARCHAR(40)) SELECT NAME INTO P_NAME FROM P18_ORDERS WHERE ID = P_ID");
    }

    @AfterAll
    static void dropThem() throws Exception {
        if (pool != null) {
            X_execute("DROP PROCEDURE IF EXISTS P18_FIND_NAME", "DROP TABLE IF EXISTS P18_ORDERS");
            pool.close();
        }
    }

    private static void X_execute(String... statements) throws Exception {
        Connection c = pool.getConnection();
        try (Statement s = c.createStatement()) {
            for (String sql : statements) {
                s.execute(sql);
            }
        } finally {
            pool.releaseConnection(c);
        }
    }

    @Test
    void poolHandsOutUpToItsMaximumAndReusesReleasedConnections() throws Exception {
        Connection first = pool.getConnection();
        try {
            // the maximum is one connection, so a second caller times out
            assertThrows(SQLException.class, pool::getConnection);
        } finally {
            pool.releaseConnection(first);
        }
        Connection again = pool.getConnection();
        assertSame(first, again);
        pool.releaseConnection(again);

        String[] result = new String[1];
        assertTrue(new DbConnectionFactory().testConnection(params, result), result[0]);
        assertEquals(DbConnectionFactory.TEST_SUCCESS_TEXT, result[0]);
        DbConnectionParameters wrong = new DbConnectionParameters(params.getDriverClass(), params.getURL(), "p18_no_such_user", params.getPassword(), null);
        assertTrue(!new DbConnectionFactory().testConnection(wrong, result) && result[0] != null);
    }

    @Test
    void tableUtilitiesReadTheColumnsOfATable() throws Exception {
        Connection c = pool.getConnection();
        try {
            DbTableUtils utils = DbUtilFactory.getDbTableUtils(c);
            assertTrue(utils instanceof MySQLTableUtils);
            // table names are matched in upper case, columns in their order
            Map<String, Integer> expected = new LinkedHashMap<>();
            expected.put("ID", Types.INTEGER);
            expected.put("NAME", Types.VARCHAR);
            expected.put("PLACED", Types.TIMESTAMP);
            assertEquals(expected, utils.getColumnMap(c.getMetaData(), "p18_orders", "%"));
            assertEquals(1, utils.getNumOfColumns(c.getMetaData(), "P18_ORDERS", "NA%"));
        } finally {
            pool.releaseConnection(c);
        }
    }

    @Test
    void schemaHoldsAnInputAndAnOutputDefinitionPerProcedure() throws Exception {
        params.setStoredProceduresRetrievalEnabled(true);
        params.setProcedureFilterEnabled(true);
        params.setProcedureFilterPattern("p18_%");
        SchemaSource source = (SchemaSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SchemaSource.class},
                (proxy, method, args) -> "getID".equals(method.getName()) ? "p18.source" : null);

        Schema schema = new DBConnectionSchemaBuilder(pool, new DefaultTagDataStore()).processSchema(source, new SchemaWarningHandler());

        assertEquals("p18.source", schema.getName());
        Definition in = null;
        Definition out = null;
        for (Definition d : schema.getDefinitions().getChildrenRO()) {
            if ("P18_FIND_NAME".equalsIgnoreCase(d.getName())) {
                if (d.getID().contains("__IN__")) {
                    in = d;
                } else if (d.getID().contains("__OUT__")) {
                    out = d;
                }
            }
        }
        assertNotNull(in);
        assertNotNull(out);
        assertEquals(1, in.getMinChild());
        AssocDef id = in.getChildByName("P_ID");
        assertEquals(0, id.getGroup());
        assertEquals(1, out.getMinChild());
        assertEquals(1, out.getChildByName("P_NAME").getGroup());
        // the output can carry any number of result sets after the declared outputs
        assertEquals(-1, out.getChildByName(DBConnectionSchemaBuilder.RESULT_SET_SCHEMA_ID).getMaxOccurs());
        // each definition is a root named after the procedure
        for (Definition d : new Definition[] {in, out}) {
            assertTrue(schema.getRoots().getChildrenRO().stream().anyMatch(r -> r.getID().equals(d.getID()) && r.getName().equals(d.getName())));
        }
    }
}
