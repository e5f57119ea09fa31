/*
 * Fetches column metadata for DB2, upper-casing the table name pattern, leaving catalog and schema
 * unrestricted, and passing the column pattern through unchanged.
 */
package com.talnoro.jdbc.db2;

import com.talnoro.jdbc.BasicTableUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DB2TableUtils extends BasicTableUtils {

    @Override
    protected ResultSet getColumns(DatabaseMetaData metaData,
            String tableNamePattern, String columnNamePattern)
            throws SQLException {
        return metaData.getColumns(null, null, tableNamePattern.toUpperCase(), columnNamePattern);
    }

}
