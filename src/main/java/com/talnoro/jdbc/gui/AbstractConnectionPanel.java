/*
 * Builds and supports the Swing panel that edits JDBC connection settings. A static factory maps a
 * provider display name to a BasicConnectionPanel with the matching driver template, and
 * providerFromDriver maps a driver class back to such a name. Subclasses hold the actual fields
 * behind abstract getters and setters and call init to lay them out, fill them and attach
 * listeners. getParameters gathers the typed values, getResolvedParameters replaces tags in each
 * one from the tag store, and getDbDetails uses the resolved values to connect and read the newest
 * value of each property from db_details. Edits are announced as a property change on the shared
 * panel.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DbProvider;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractConnectionPanel {

	public static final String CONTENT_EDITED_PROPERTY = "contentEdited";

    public static final String DETAILS_EXCEPTION_PROPERTY = "exception";

	/**
	 * Oracle, jTDS and MySQL names match ignoring case, while DB2 and MS SQL must match exactly,
	 * so "mysql" gives a MySQL panel but "ibm db2" gives null. Any other name, including the none
	 * entry, also returns null.
	 */
	public static AbstractConnectionPanel getConnectionPanel(DbConnectionPoolParameters params, String providerName, ComponentProvider comProvider, DbDetailsPanel dbDetailsPanel, TagDataStore tagDataStore) {
		if (providerName.equalsIgnoreCase(ORACLE_STRING)) {
			return new BasicConnectionPanel(params, comProvider, tagDataStore, DriverTemplate.ORACLE);
		}
		if (providerName.equalsIgnoreCase(JTDS_STRING)) {
			return new BasicConnectionPanel(params, comProvider, tagDataStore, DriverTemplate.MSSQL_JTDS);
		}
		if (providerName.equalsIgnoreCase(MY_SQL_STRING)) {
			return new BasicConnectionPanel(params, comProvider, tagDataStore, DriverTemplate.MY_SQL);
		}
		if (providerName.equals(IBM_DB2_STRING)) {
			return new BasicConnectionPanel(params, comProvider, tagDataStore, DriverTemplate.IBM_DB2);
		}
		if (providerName.equals(MS_SQL_STRING)) {
			return new BasicConnectionPanel(params, comProvider, tagDataStore, DriverTemplate.MSSQL);
		}
		return null;
	}

	/**
	 * These strings serve as factory keys, list entries and providerFromDriver results, so a
	 * change must keep all three uses in step.
	 */
	private static final String MY_SQL_STRING = "MySQL";

	private static final String JTDS_STRING = "MS SQL (jTDS)";
	private static final String MS_SQL_STRING = "MS SQL";
	private static final String ORACLE_STRING = "Oracle";
	private static final String IBM_DB2_STRING = "IBM DB2";

	/**
	 * The none entry is localized and has no factory branch, so choosing it yields no panel.
	 */
	private static final String NONE_STRING = GHMessages.AbstractConnectionPanel_none;

	/**
	 * A new list is built on each call, with the none entry first.
	 */
	public static Iterable<String> getSupportedDatabases() {
		List<String> m_supportedDatabases = new ArrayList<String>();

		m_supportedDatabases.add(NONE_STRING);
		m_supportedDatabases.add(IBM_DB2_STRING);
		m_supportedDatabases.add(JTDS_STRING);
		m_supportedDatabases.add(MY_SQL_STRING);
		m_supportedDatabases.add(MS_SQL_STRING);
		m_supportedDatabases.add(ORACLE_STRING);

		return m_supportedDatabases;
	}

	/**
	 * Driver classes compare ignoring case, and Oracle and MySQL also accept their deprecated
	 * driver classes. An unrecognised driver yields null.
	 */
	public static String providerFromDriver(DbConnectionPoolParameters m_params) {
		if (m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.ORACLE.getDriverClass())|| m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.ORACLE_DEPRECATED.getDriverClass())) {
			return ORACLE_STRING;
		}
		if (m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.MY_SQL.getDriverClass())|| m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.MY_SQL_DEPRECATED.getDriverClass())) {
			return MY_SQL_STRING;
		}
		if (m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.MSSQL_JTDS.getDriverClass())) {
			return JTDS_STRING;
		}
		if (m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.IBM_DB2.getDriverClass())) {
			return IBM_DB2_STRING;
		}
		if (m_params.getDriverClass().equalsIgnoreCase(DriverTemplate.MSSQL.getDriverClass())) {
			return MS_SQL_STRING;
		}

		return null;
	}

	/**
	 * Subclasses lay out their fields in this single panel, and edit notifications are fired on
	 * it.
	 */
	private final JPanel m_connectionDetailsPanel = new JPanel();
	private final TagDataStore m_tagDataStore;

	protected AbstractConnectionPanel(TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	protected abstract void addListeners();

	/**
	 * The old and new values always differ, so the property change fires on every call.
	 */
	protected void fireContentEdited() {
		getComponent().firePropertyChange(CONTENT_EDITED_PROPERTY, false, true);
	}

	public JComponent getComponent() {
		return m_connectionDetailsPanel;
	}

	protected Map<String, String> getDbDetails(){

		Map<String, String> detailsMap = new HashMap<String, String>();

		String property = null;
		String value = null;
		Connection conn = null;
		Statement stmt = null;
		// For each property, the inner query finds its latest ctime and the join keeps only rows
		// at that time. If two rows share that time, the later one read overwrites the earlier in
		// the map.
		String query = "SELECT db_details.property, value "
					 + "FROM db_details "
					 + "INNER JOIN (SELECT property, MAX(ctime) max_ctime FROM db_details "
					 + "GROUP BY property) latest_db_details "
					 + "ON db_details.property = latest_db_details.property AND db_details.ctime = latest_db_details.max_ctime";

		try{
			DbConnectionFactory dbConnectionFactory = new DbConnectionFactory();
			// Resolved parameters are used so that tags in the driver, URL, user and password are
			// replaced before connecting.
			conn = dbConnectionFactory.getConnection(getResolvedParameters());
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet srs = stmt.executeQuery(query);

			while (srs.next()) {
				property = srs.getString ("property");
				value = srs.getString("value");

				//if DbProvider.isSchemaUsable returns false, need to tell the user about it
				if(property.equals("schema.version.number") && !DbProvider.isSchemaUsable(value)){
					// The localized warning is appended to the version value itself, so the user
					// sees it next to the number.
					value = value + GHMessages.AbstractConnectionPanel_incorrectSchema;
				}
				detailsMap.put(property, value);
			}

			// After a successful read, the map always contains the schema version key. On an
			// SQLException it is not added, and the error entries sit beside any rows already
			// read.
			if(!detailsMap.containsKey("schema.version.number")){
				detailsMap.put("schema.version.number", GHMessages.AbstractConnectionPanel_notFoundSchemaVer);
			}

		}
		catch(SQLException sqlex){
			detailsMap.put(GHMessages.AbstractConnectionPanel_error, GHMessages.AbstractConnectionPanel_errRetrieveDetailFrDb);
			detailsMap.put(DETAILS_EXCEPTION_PROPERTY, sqlex.getLocalizedMessage());

			LoggerFactory.getLogger(AbstractConnectionPanel.class.getName()).log(Level.ERROR, sqlex, null);
		}
		finally{
			// The statement and the connection are closed in separate blocks, so a failure closing
			// the statement does not leave the connection open.
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch(SQLException e){}

			try{
				if(conn != null){
					conn.close();
				}
			}
			catch(SQLException e){}
		}

		return detailsMap;
	}

	protected abstract String getDriverClass();

	public DbConnectionPoolParameters getParameters() {
 		// The parameters are built with null as the fifth argument and a fixed maximum of "1"
 		// connections.
 		Password pwd = new Password();
		pwd.setPassword(getPassword());
		return new DbConnectionPoolParameters(getDriverClass(), getURL(), getUser(), pwd, null, "1"); //$NON-NLS-1$

	}

	protected abstract String getPassword();

	protected DbConnectionPoolParameters getResolvedParameters() {

		// Each value goes through tag replacement, and the URL host is IDN-encoded after
		// replacement, so a tag that expands to a non-ASCII host is still encoded.
		DbConnectionPoolParameters params = getParameters();

		String driverClass = X_replaceTags(params.getDriverClass());
		String url = IDNUtils.encodeHostWithinURI(X_replaceTags(params.getURL()));
		String user = X_replaceTags(params.getUser());
		Password password = new Password();
		password.setPassword(X_replaceTags(params.getPassword().getPassword()));
		String maxConn = X_replaceTags(params.getMaxConnections());
		return new DbConnectionPoolParameters(driverClass, url, user, password, null, maxConn);
	}

	protected abstract String getURL();

	protected abstract String getURLTemplate();

	protected abstract String getUser();

	protected final void init(DbConnectionPoolParameters params, ComponentProvider provider) {
		// Layout runs first because the setters write into the components it creates. Listeners
		// are attached only after the fields are filled.
		layoutComponents(provider);

		if (params != null) {
			setURL(params.getURL());
			setUser(params.getUser());
			setPassword(params.getPassword().getPassword());
		}else {
			setDefaultValues();
		}

		addListeners();

	}

	protected abstract void layoutComponents(ComponentProvider provider);

	public abstract void setDefaultValues();

	protected abstract void setPassword(String password);

	protected abstract void setURL(String urlString);

	protected abstract void setUser(String username);


    /**
     * A new replacer is made for each call. The input comes back unchanged when the replacer
     * returns null or throws; otherwise the result's string form is returned.
     */
    private String X_replaceTags(String data) {
    	
       
        try {
        	final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(m_tagDataStore);
        	final Object obj = replacer.processTaggedString( data );
                    
            if( obj == null ) {
                return data;
            }
            
            return String.valueOf( obj );
        } 
        catch( Exception e ) {
            return data;
        }        
    } 
}
