package com.talnoro.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.proxyextension.ProxyExtensionRegistryTest.TestDefinition;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * A connection through a proxy goes to the proxy's host and port, and the proxy to the database's.
 */
class DbConnectionFactoryTest {

    /** The driver the parameters name; it keeps the URL it is asked to connect to. */
    public static class UrlDriver implements Driver {
        static String url;

        @Override
        public Connection connect(String url, Properties info) {
            UrlDriver.url = url;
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
        for (String[] c : cases) {
            DbConnectionParameters params = new DbConnectionParameters(UrlDriver.class.getName(), c[0], "scott", null, null);
            TestDefinition proxy = new TestDefinition();
            proxy.port = "3128";
            params.setUseProxy(true);
            params.setProxyDefinition(proxy);

            new DbConnectionFactory().getConnection(params);

            assertEquals(c[1], UrlDriver.url);
            assertEquals(c[2], proxy.target);
        }
    }
}
