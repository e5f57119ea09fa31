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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * The same jobs against each configured database server, with the driver of its DriverTemplate:
 * MariaDB (or MySQL) with MySQL Connector/J, from the system properties a3.test.jdbc.url/user/password
 * or the environment variables A3_TEST_JDBC_URL/USER/PASSWORD (for example
 * jdbc:mysql://localhost:3306/a3test), and PostgreSQL, from a3.test.pg.jdbc.url/user/password or
 * A3_TEST_PG_JDBC_URL/USER/PASSWORD (for example jdbc:postgresql://localhost:5432/a3test). A
 * database without a URL is skipped. The user needs to create and drop tables and procedures there.
 */
class DbConnectionIT {

    @Nested
    class MariaDb extends Run {
        MariaDb() {
            super("JDBC", DriverTemplate.MY_SQL, 1, "",
                    "CREATE TABLE P18_ORDERS (ID INTEGER NOT NULL, NAME VARCHAR(40), PLACED TIMESTAMP NULL)",
                    "CREATE PROCEDURE P18_FIND_NAME(IN P_ID INTEGER, OUT P_NAME VARCHAR(40)) SELECT NAME INTO P_NAME FROM P18_ORDERS WHERE ID = P_ID");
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
    }

    /**
     * Names are quoted to stay in upper case, as the procedure filter is matched in upper case. The
     * driver reports every procedure as returning a result, so the output starts with __RETURN__
     * before P_NAME. DbUtilFactory has no table utilities for PostgreSQL.
     */
    @Nested
    class PostgreSql extends Run {
        PostgreSql() {
            super("PG_JDBC", Arrays.stream(DriverTemplate.getTemplates()).filter(t -> "PostgreSQL".equals(t.getDBType())).findFirst().get(), 2, "\"",
                    "CREATE TABLE \"P18_ORDERS\" (\"ID\" INTEGER NOT NULL, \"NAME\" VARCHAR(40), \"PLACED\" TIMESTAMP NULL)",
                    "CREATE PROCEDURE \"P18_FIND_NAME\"(IN \"P_ID\" INTEGER, OUT \"P_NAME\" VARCHAR(40)) LANGUAGE SQL"
                            + " BEGIN ATOMIC SELECT \"NAME\" FROM \"P18_ORDERS\" WHERE \"ID\" = \"P_ID\"; END");
        }
    }

    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    abstract static class Run {

        private final String settings;
        private final DriverTemplate template;
        private final int outputs;
        private final String[] drops;
        private final String[] creates;
        DbConnectionPoolParameters params;
        DbConnectionPoolWithSchemaSupport pool;

        /**
         * settings names the variables A3_TEST_{settings}_URL/USER/PASSWORD, outputs is the count of
         * the procedure's outputs and quote the identifier quote of the dropped names.
         */
        Run(String settings, DriverTemplate template, int outputs, String quote, String... creates) {
            this.settings = settings;
            this.template = template;
            this.outputs = outputs;
            this.drops = new String[] {"DROP PROCEDURE IF EXISTS " + quote + "P18_FIND_NAME" + quote, "DROP TABLE IF EXISTS " + quote + "P18_ORDERS" + quote};
            this.creates = creates;
        }

        private String setting(String name) {
            String value = System.getProperty("a3.test." + settings.toLowerCase().replace('_', '.') + "." + name);
            return value != null ? value : System.getenv("A3_TEST_" + settings + "_" + name.toUpperCase());
        }

        @BeforeAll
        void createTableAndProcedure() throws Exception {
            String url = setting("url");
            assumeTrue(url != null && !url.isEmpty(), "A3_TEST_" + settings + "_URL is not set");
            // a pool with no free connection gives up after this many milliseconds
            System.setProperty("DbConnectionPool.DEFAULT_TIMEOUT", "300");
            Password password = new Password();
            password.setPassword(setting("password"));
            params = new DbConnectionPoolParameters(template.getDriverClass(), url, setting("user"), password, null, "1");
            pool = new DbConnectionPoolWithSchemaSupport(params, new DbConnectionFactory(), "p18");
            X_execute(drops);
            X_execute(creates);
        }

        @AfterAll
        void dropThem() throws Exception {
            if (pool != null) {
                X_execute(drops);
                pool.close();
            }
        }

        private void X_execute(String... statements) throws Exception {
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
        void schemaHoldsAnInputAndAnOutputDefinitionPerProcedure() throws Exception {
            params.setStoredProceduresRetrievalEnabled(true);
            params.setProcedureFilterEnabled(true);
            params.setProcedureFilterPattern("p18_%");
            // the schema filter is on by default with the user's name in upper case, which the
            // schema public in PostgreSQL never matches (MySQL Connector/J ignores schemas)
            params.setSchemaFilterEnabled(false);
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
            assertEquals(outputs, out.getMinChild());
            assertEquals(1, out.getChildByName("P_NAME").getGroup());
            // the output can carry any number of result sets after the declared outputs
            assertEquals(-1, out.getChildByName(DBConnectionSchemaBuilder.RESULT_SET_SCHEMA_ID).getMaxOccurs());
            // each definition is a root named after the procedure
            for (Definition d : new Definition[] {in, out}) {
                assertTrue(schema.getRoots().getChildrenRO().stream().anyMatch(r -> r.getID().equals(d.getID()) && r.getName().equals(d.getName())));
            }
        }
    }
}
