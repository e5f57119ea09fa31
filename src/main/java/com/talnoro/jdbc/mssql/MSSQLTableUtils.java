/*
 * Column lookup for SQL Server that replaces the inherited metadata query. It passes null catalog
 * and schema, so the search is not narrowed by either.
 */
package com.talnoro.jdbc.mssql;

import com.talnoro.jdbc.BasicTableUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MSSQLTableUtils extends BasicTableUtils
{
	@Override
	protected ResultSet getColumns(DatabaseMetaData metaData, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		return metaData.getColumns(null, null, tableNamePattern, columnNamePattern);
	}
}
