package com.talnoro.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxySettings;
import com.talnoro.config.Config;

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

    /** A proxy on proxy.invalid:3128 that keeps the target it was created for. */
    static class TargetDefinition extends ProxyExtension.ProxyDefinition {
        String target;

        TargetDefinition() {
            super("p23.tcp");
        }

        @Override
        public void restoreState(Config config) {
        }

        @Override
        protected void saveConfiguration(Config config) {
        }

        @Override
        public boolean isUseProxy() {
            return true;
        }

        @Override
        public String getEndpointDetails() {
            return "proxy.invalid:3128";
        }

        @Override
        public ProxyExtension.ProxyInstance createInstance(String host, Integer port) {
            target = host + ":" + port;
            return new ProxyExtension.ProxyInstance() {
                @Override
                public void start() {
                }

                @Override
                public void stop() {
                }

                @Override
                public ProxySettings getProxySettings() {
                    return new ProxySettings() {
                        @Override
                        public String getHost() {
                            return "proxy.invalid";
                        }

                        @Override
                        public String getPort() {
                            return "3128";
                        }
                    };
                }
            };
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
            TargetDefinition proxy = new TargetDefinition();
            params.setUseProxy(true);
            params.setProxyDefinition(proxy);

            new DbConnectionFactory().getConnection(params);

            assertEquals(c[1], UrlDriver.url);
            assertEquals(c[2], proxy.target);
        }
    }
}
