/*
 * Opens JDBC connections from connection parameters by loading the named Driver class and calling
 * its connect method directly. getConnection and getSimulationConnection only choose the driver,
 * credentials, URL and schema, and both hand off to getConn. getConn builds the connection
 * properties, adds DB2 SSL trust store settings, optionally routes the URL through a started proxy
 * and then applies the default schema. When a proxy is used the returned connection wraps it, and
 * a failure after the proxy starts stops it again.
 */
package com.talnoro.jdbc;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyCreationFailedException;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyDefinition;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyInstance;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

public class DbConnectionFactory {

	public static final String TEST_SUCCESS_TEXT = GHMessages.DbConnectionFactory_dbConnSuccessful;

	/**
	 * Opens and immediately closes a connection. result must have at least one slot, which
	 * receives either the success text or the error text followed by the exception's localized
	 * message.
	 */
	public boolean testConnection(DbConnectionParameters params, String[] result) {

        try {
            getConnection(params).close();

		} catch (Exception ex) {

            result[0] = GHMessages.DbConnectionFactory_errorOccurDbConn + ex.getLocalizedMessage();
			return false;
		}

		result[0] = TEST_SUCCESS_TEXT;
		return true;
	}

    public Connection getConnection(DbConnectionParameters params) throws SQLException {

        String driverClassName = params.getDriverClass();
        SslSettings sslSettings = params.getSslSettings();
        // A proxy definition is passed on only when the parameters enable proxy use.
        ProxyExtension.ProxyDefinition proxyDefinition = params.isUseProxy() ? params.getProxyDefinition() : null;
        return getConn(driverClassName,
                    params.getUser(),
                    params.getPassword(),
                    params.getURL(),
                    params.getSchema(),
                    sslSettings,
                    proxyDefinition);
	}

    public Connection getSimulationConnection(DbConnectionParameters params) throws SQLException {

        String driverClassName = null;
        // The integrated database always uses the Derby client driver, whatever driver class the
        // parameters name. The stub user, password and URL apply, and no default schema is set.
        if( params.getUseIntegratedDB() ) {
            driverClassName = "org.apache.derby.jdbc.ClientDriver";
        } else {
            driverClassName = params.getDriverClass();
        }

        return getConn(driverClassName,
                            params.getEffectiveStubUser(),
                            params.getEffectiveStubPassword(),
                            params.getEffectiveStubUrl(),
                            null,
                            params.getSslSettings(),
                            params.isUseProxy() ? params.getProxyDefinition() : null);
	}

    /**
     * Get a connection to the specified database.
     *
     * @param driverClassName
     * @param user
     * @param password
     * @param url
     * @param sslSettings   The SSL Settings. May be null.
     * @param proxyDef      A proxy to be applied to the url. May be null.
     * @return a new JDBC connection.
     * @throws SQLException
     */
    protected Connection getConn( String driverClassName,
                                  String user,
                                  Password password,
                                  String url,
                                  String schema,
                                  SslSettings sslSettings,
                                  ProxyDefinition proxyDef ) throws SQLException {

        // User and password go into the properties only when they are not blank, so the driver's
        // own defaults or URL credentials apply otherwise.
        Properties props = new Properties();
        if (!StringUtils.isBlankOrNull(user)) {
            props.put("user", user);
        }

        if (password != null) {
            String pass = password.getPassword();
            if( !StringUtils.isBlankOrNull(pass) ) {
                props.put("password", pass);
            }
        }

        boolean useSsl;
        if (sslSettings!=null){
        	useSsl = sslSettings.isUseSsl();
        }else{
        	useSsl = false;
        }

        // DB2 SSL is configured through driver properties only when SSL is on, the driver class is
        // exactly the IBM_DB2 template's class and a client trust store id is set. The identity
        // store's name is passed as the trust store location.
        if (!StringUtils.isBlankOrNull(driverClassName) && useSsl & DriverTemplate.IBM_DB2.getDriverClass().equals(driverClassName)) {
				AuthenticationManager aM = AuthenticationManager.getInstance();
								
				String trustStoreId = sslSettings.getClientTrustStoreId();
				String trustStoreName = null;
				String trustStorePassword = null;
				if (trustStoreId != null){
					IdentityStoreResource trustStore = aM.getIdentityStore(trustStoreId);
					trustStoreName = trustStore.getName();
					trustStorePassword = trustStore.getPassword();
					props.put("sslConnection", "true");
					props.put("sslTrustStoreLocation", trustStoreName);
	                props.put("sslTrustStorePassword", trustStorePassword);
				}				
		}

        Class<? extends Driver> driverClass = null;
        try {
            // A missing driver class is reported as a SQLException naming the class.
            driverClass = (Class<? extends Driver>)Class.forName(driverClassName);
        }
        catch (ClassNotFoundException e) {
            throw new SQLException(MessageFormat.format(GHMessages.DbConnectionFactory_unableToLoadDriver, driverClassName), e);
        }

        ProxyInstance proxy = null;

        // The proxy is started before connecting, and the URL is rewritten to point at it.
        if (proxyDef != null) {
            PairValue<String,ProxyInstance> pairValue = applyProxy( url, proxyDef );
            url = pairValue.getFirst();
            proxy = pairValue.getSecond();
        }

        try {
            Driver driver = driverClass.newInstance();
            // The host part of the URL is IDN-encoded before it is handed to the driver.
            Connection c = driver.connect(IDNUtils.encodeHostWithinURI(url), props);

            // The default schema is applied to every new connection; getSimulationConnection
            // passes null here.
            try {
                DbConnectionPool.setDefaultSchema(c, schema, driverClassName);
            } catch (Exception schemaEx) {
                if (c != null) {
                    try { c.close(); } catch (SQLException ignored) { }
                }
                throw schemaEx;
            }

            if (proxy == null) {
                return c;

            } else {
                // The wrapper ties the running proxy to the connection it serves.
                return new ProxiedConnection(proxy, c);
            }
        }
        catch (Exception e) {
            if (proxy != null) {
                // A proxy started for this attempt is stopped on any failure, so it is not left
                // running without a connection.
                proxy.stop();
            }

            // SQLException is not a RuntimeException, so nothing to do -- just forward
            if (e instanceof SQLException) {
                // A SQLException is rethrown as it is; any other exception is wrapped with its
                // message and cause.
                throw (SQLException)e;
            }
            else {
                throw new SQLException(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the rewritten URL paired with the running proxy, which the caller must stop or hand
     * to a ProxiedConnection.
     */
    private PairValue<String, ProxyInstance> applyProxy( String url, ProxyDefinition proxyDef ) throws SQLException {
        try {
            JdbcUrl dbConnUrl = JdbcConnectionUrlParsers.parse( url );

            // A URL that JdbcConnectionUrlParsers cannot parse cannot be redirected, so it is
            // rejected with a message naming the proxy extension.
            if (dbConnUrl == null) {
                throw new SQLException(MessageFormat.format(GHMessages.DbConnectionFactory_UrlUnsupportedForProxyMessage,
                                                            ProxyExtensionRegistry.getExtension(proxyDef.getExtensionId()).getName()));
            }

            String targetHost = dbConnUrl.getHost();
            // When the URL has no port, the parser's default port for that URL is used as the
            // proxy's target.
            int targetPort = dbConnUrl.getPortOrDefault();
            ProxyInstance p = proxyDef.createInstance( targetHost, targetPort );
            p.start();

            // Example: jdbc host db1 on port 5000 becomes the proxy's host and port, while the
            // proxy forwards traffic to db1:5000.
            dbConnUrl.setHost( p.getProxySettings().getHost() );
            dbConnUrl.setPort( p.getProxySettings().getPortInt() );

            return PairValue.of( dbConnUrl.getUrl(), p );
        }
        catch( ProxyCreationFailedException | IOException e ) {
            // Proxy creation and I/O failures are reported as SQLException with the original as
            // cause.
            throw new SQLException( e.getMessage(), e );
        }
    }
}
