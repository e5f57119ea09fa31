/*
 * Describes each supported JDBC driver by display name, driver class and URL template, and builds
 * the list of templates offered to users. The list starts from the built-in templates and adds one
 * user-defined entry for each further java.sql.Driver found by ServiceLoader, keyed by driver
 * class. Subclasses supply the statements that switch the session's default schema, each with a %s
 * placeholder for the schema name; the base class throws for drivers with no known way to do this.
 */
package com.talnoro.jdbc;

import com.talnoro.a3.Activator;
import com.talnoro.a3.nls.GHMessages;

import java.sql.Driver;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * This is a per-supported database type descriptor.
 */
public class DriverTemplate {

	// findByDriverClass gives this template for the jTDS class, so it switches the schema with USE as
	// the Sybase (jTDS) template, which shares the class, does.
	public static final DriverTemplate MSSQL_JTDS = new UseSchemaDriverTemplate("Microsoft SQL Server (jTDS)",
			"net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://localhost:1433/<database name>");
	public static final DriverTemplate MSSQL = new DriverTemplate("Microsoft SQL Server (MS)",
			"com.microsoft.sqlserver.jdbc.SQLServerDriver",
			"jdbc:sqlserver://localhost:1433;databasename=<database name>");
	public static final DriverTemplate MY_SQL = new DriverTemplate("MySQL Connector/J",
			"com.mysql.cj.jdbc.Driver", "jdbc:mysql://localhost:3306/<database name>");
	public static final DriverTemplate MY_SQL_DEPRECATED = new DriverTemplate("MySQL Connector/J (deprecated)",
			"com.mysql.jdbc.Driver", "jdbc:mysql://localhost:3306/<database name>");
	public static final DriverTemplate ORACLE = new OracleSchemaDriverTemplate("Oracle",
			"oracle.jdbc.OracleDriver", "jdbc:oracle:thin:[<user>/<password>]@//<host>[:<port>]/<service>");
	public static final DriverTemplate ORACLE_DEPRECATED = new OracleSchemaDriverTemplate("Oracle (deprecated)",
			"oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@<hostname>:1521:<sid>");
	public static final DriverTemplate IBM_DB2 = new DB2SchemaDriverTemplate("IBM DB2", 
			"com.ibm.db2.jcc.DB2Driver", "jdbc:db2://<hostname>:50000/<database>");

	public static final DriverTemplate IBM_DB2_ISERIES = new DB2SchemaDriverTemplate("IBM DB2 iSeries", 
			"com.ibm.as400.access.AS400JDBCDriver", "jdbc:as400://<hostname>/<default schema>");

	/**
	 * Must stay declared after the named constants it references and before instances, since
	 * static fields initialise in textual order and createDriverTemplateList reads this array.
	 */
	private static final DriverTemplate[] KNOWN_DRIVER_TEMPLATES = new DriverTemplate[] {
		new SetSchemaDriverTemplate("Apache Derby (Client)", "org.apache.derby.jdbc.ClientDriver",
				"jdbc:derby://localhost:1527/databaseName"),
		new DriverTemplate("Composite Software JDBC",
				"cs.jdbc.driver.CompositeDriver",
				"jdbc:compositesw:dbapi@localhost:9401?domain=composite&dataSource=system&registerOutputCursors=true"),
		new DB2SchemaDriverTemplate("IBM DB2 (alias)",
				"COM.ibm.db2.jdbc.app.DB2Driver", "jdbc:db2:<db_alias>"),
		new DB2SchemaDriverTemplate("IBM DB2 (Universal)",
				"com.ibm.db2.jcc.DB2Driver", "jdbc:db2://localhost:50000/<database name>"),
		IBM_DB2_ISERIES,
		MSSQL_JTDS,
		MSSQL,
		MY_SQL,
		ORACLE,
		ORACLE_DEPRECATED,
		new SetSchemaDriverTemplate("PostgreSQL",
				"org.postgresql.Driver",
				"jdbc:postgresql://localhost:5432/<database name>"),
		new DriverTemplate("SQL Lite",
				"SQLite.JDBCDriver", "jdbc:sqlite:test.db"),
		new DriverTemplate("SQL Lite",
				"org.sqlite.JDBC", "jdbc:sqlite:test.db"),
		new UseSchemaDriverTemplate("Sybase (jTDS)",
				"net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sybase://localhost:4100/<database name>"),
		new UseSchemaDriverTemplate("Sybase (jConnect 5)",
				"com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:localhost:4100/<database name>"),
		new UseSchemaDriverTemplate("Sybase (jConnect 6)",
				"com.sybase.jdbc3.jdbc.SybDriver", "jdbc:sybase:Tds:localhost:4100/<database name>"),
		MY_SQL_DEPRECATED };

	/**
	 * Built once at class load, so drivers added to the class path later are not listed.
	 */
	private static DriverTemplate[] instances = createDriverTemplateList();

	private static DriverTemplate[] createDriverTemplateList() {
		// LinkedHashMap keeps the built-in order; a later template with the same driver class
		// is kept under its own key after the earlier one.
		Map<String, DriverTemplate> drivers = new LinkedHashMap<>();

		addDefaultDrivers(drivers);
		// Runs after the defaults so computeIfAbsent leaves built-in templates untouched and only
		// adds drivers they do not cover.
		addLibraryManagerDrivers(drivers);

		return drivers.values().toArray(new DriverTemplate[drivers.size()]);

	}

	private static void addDefaultDrivers(Map<String, DriverTemplate> drivers) {
		for (DriverTemplate driver : KNOWN_DRIVER_TEMPLATES) {
			if (drivers.putIfAbsent(driver.getDriverClass(), driver) != null) {
				drivers.put(driver.getDriverClass() + ' ' + driver.getDBType(), driver);
			}
		}
	}

	private static void addLibraryManagerDrivers(Map<String, DriverTemplate> drivers) {
		ServiceLoader<Driver> loader = ServiceLoader.load(Driver.class, Activator.class.getClassLoader());
		// Discovered drivers get a generic user-defined name and an empty URL template.
		loader.forEach(driver -> drivers.computeIfAbsent(driver.getClass().getName(),
				driverClass -> DriverTemplate.newInstance(GHMessages.DriverTemplate_userDefined, driverClass, "")));
	}

	public static DriverTemplate findByDriverClass(final String driverClass) {
		for (DriverTemplate driver : getTemplates()) {
			// Matches against every class name of each template in list order; returns null when
			// no template lists the class.
			if (Arrays.asList(driver.m_driverClass).contains(driverClass)) {
				return driver;
			}
		}
		return null;
	}

	public static DriverTemplate[] getTemplates() {
		// Returns the shared array itself, so writing into it changes the list for every caller.
		return instances;
	}

	public static DriverTemplate newInstance(String dbType, String driver, String template) {
		return new DriverTemplate(dbType, driver, template);
	}

	private final String m_dbType;

	/**
	 * All class names this template answers to in findByDriverClass; the first is its main class,
	 * so the array must not be empty.
	 */
	private final String[] m_driverClass;

	private final String m_template;

	private DriverTemplate(String dbType, String driverClass, String template) {
		this(dbType, new String[] {driverClass}, template);
	}

	public DriverTemplate(String dbType, String[] driverClasses, String template) {
		this.m_driverClass = driverClasses;
		this.m_template = template;
		this.m_dbType = dbType;
	}

	/**
	 * Getter for the Database Type.
	 *
	 * @return the Database Type.
	 */
	public String getDBType() {
		return m_dbType;
	}

	/**
	 * Getter for the Driver Class.
	 *
	 * @return the Driver Class.
	 */
	public String getDriverClass() {
		return this.m_driverClass[0];
	}

	public String getTemplate() {
		return this.m_template;
	}

	public Collection<String> getSetSchemaStatements() {
        // Base templates have no schema switch, so callers must hold a subclass or expect this
        // exception.
        throw new RuntimeException( GHMessages.DriverTemplate_setDefaultSchemaError );
	}

	@Override
	public String toString() {
		// String.valueOf turns a null type into the text null; a typical result is Oracle
		// (oracle.jdbc.OracleDriver).
		StringBuilder toReturn = new StringBuilder(String.valueOf(this.m_dbType));
		toReturn.append(" (");
		toReturn.append(this.getDriverClass());
		toReturn.append(")");
		return toReturn.toString();
	}

	static class SetSchemaDriverTemplate extends DriverTemplate {

		public SetSchemaDriverTemplate(String dbType, String driver, String template) {
			super(dbType, new String[] { driver }, template);
		}

		@Override
		public Collection<String> getSetSchemaStatements() {
			// Format string filled with the schema name, giving SET SCHEMA APP for schema APP.
			return Collections.singleton("SET SCHEMA %s");
		}

	}

	static class OracleSchemaDriverTemplate extends DriverTemplate {

		public OracleSchemaDriverTemplate(String dbType, String driver, String template) {
			super(dbType, new String[] { driver }, template);
		}

		@Override
		public Collection<String> getSetSchemaStatements() {
			return Collections.singleton("alter session set current_schema = %s");
		}

	}

	static class UseSchemaDriverTemplate extends DriverTemplate {

		public UseSchemaDriverTemplate(String dbType, String driver, String template) {
			super(dbType, new String[] { driver }, template);
		}

		@Override
		public Collection<String> getSetSchemaStatements() {
			return Collections.singleton("USE %s");
		}

	}

	static class DB2SchemaDriverTemplate extends DriverTemplate {

		public DB2SchemaDriverTemplate(String dbType, String driver, String template) {
			super(dbType, new String[] { driver }, template);
		}

		@Override
		public Collection<String> getSetSchemaStatements() {
			// Returns two statements so both the current schema and the current path are set to
			// the schema name.
			return Arrays.asList("SET CURRENT SCHEMA = %s", "SET CURRENT PATH = %s");
		}

	}

}
