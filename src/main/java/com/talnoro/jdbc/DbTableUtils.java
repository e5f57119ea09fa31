/*
 * Contract for vendor-specific table helpers: column counts and name-to-index maps read from JDBC
 * metadata, writing large objects and storing a report result, plus product-name constants.
 */
package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.Future;

public interface DbTableUtils {

	String PRODUCT_NAME_MICROSOFT_SQL_SERVER = "Microsoft SQL Server";
	/**
	 * Typed as Object, with its value supplied by the private helper below.
	 */
	Object PRODUCT_NAME_POSTGRES = postgresProductName();

	private static Object postgresProductName() {
		return "PostgreSQL";
	}

    int getNumOfColumns(DatabaseMetaData metadata, String tableType, String tableName) throws SQLException;

    Map<String, Integer> getColumnMap(DatabaseMetaData metadata, String tableType, String tableName) throws SQLException;

    void saveLob(Connection connection, String sql, Object... parameters);

	void storeReport(IDbConnectionPool connectionPool, Future<Object> result, String reportConstant, byte[] versionData);

}
