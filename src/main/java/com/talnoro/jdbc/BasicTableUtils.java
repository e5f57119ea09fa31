/*
 * Provides database-neutral table helpers: a column count and a column name-to-type map read from
 * JDBC metadata, a LOB save with an empty body, and a report insert into a coverage table. Both
 * metadata methods go through getColumns, which subclasses can override to change how tables are
 * looked up, and each closes its result set in a finally block. storeReport borrows a pooled
 * connection, waits on the future for the execution id, inserts one row and returns the
 * connection. It logs failures instead of rethrowing them.
 */
package com.talnoro.jdbc;

import com.talnoro.jdbc.mysql.MySQLTableUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * {@link DbTableUtils} for all DataBases.
 */
public class BasicTableUtils implements DbTableUtils {

    /**
     * These are 1-based indexes into the DatabaseMetaData.getColumns result: position 4 is
     * COLUMN_NAME and position 5 is DATA_TYPE, a java.sql.Types code.
     */
    private static final int COLUMN_TYPE = 5;
    private static final int COLUMN_NAME = 4;

    protected ResultSet getColumns(DatabaseMetaData metaData, String tableName, String columnMask) throws SQLException {
        // The table name is upper-cased and the schema is the connection's user name. A null
        // catalog means the catalog is not used to narrow the search. columnMask is a LIKE pattern
        // for column names.
        return metaData.getColumns(null, metaData.getUserName(), tableName.toUpperCase(), columnMask);
    }

    @Override
    public int getNumOfColumns(DatabaseMetaData metaData, String tableName, String columnMask) throws SQLException {

        int numOfColumns = 0;
        ResultSet rs = null;

        try {
            rs = getColumns(metaData, tableName, columnMask);

            while (rs.next()) {
                // Rows are counted one at a time because a metadata result set gives no size up
                // front.
                numOfColumns++;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return numOfColumns;
    }

    @Override
    public Map<String, Integer> getColumnMap(DatabaseMetaData metaData, String tableName, String columnMask) throws SQLException {

        // LinkedHashMap keeps the metadata row order. A repeated column name keeps its first
        // position but takes its last type.
        Map<String, Integer> tuples = new LinkedHashMap<String, Integer>();
        ResultSet rs = null;

        try {
            rs = getColumns(metaData, tableName, columnMask);

            while (rs.next()) {
                tuples.put(rs.getString(COLUMN_NAME), Integer.valueOf(rs.getInt(COLUMN_TYPE)));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return tuples;
    }

    @Override
    public void saveLob(Connection conn, String query, Object... data) {
        return;
    }

    @Override
    public void storeReport(IDbConnectionPool database, Future<Object> key, String type, byte[] bytes) {
        Connection c = null;
        PreparedStatement ps = null;
        try {
            c = database.getConnection();
            ps = c.prepareStatement("insert into coverage( execution_id, type, bin ) values ( ?, ?, ? )");
            // Blocks until the future completes, and the string form of its result is stored as
            // the execution id; an interrupt or a failure of the future is caught below.
            ps.setString(1, key.get().toString());
            ps.setString(2, type);
            ps.setBytes(3, bytes);
            ps.execute();
        } catch (SQLException e) {
            LoggerFactory.getLogger(MySQLTableUtils.class.getName()).log(Level.ERROR, e, null);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again after the blocking get was interrupted, so callers can
            // still see the interruption.
            Thread.currentThread().interrupt();
            LoggerFactory.getLogger(MySQLTableUtils.class.getName()).log(Level.ERROR, e, null);
        } catch (ClassNotFoundException e) {
            LoggerFactory.getLogger(MySQLTableUtils.class.getName()).log(Level.ERROR, e, null);
        } catch (ExecutionException e) {
            LoggerFactory.getLogger(MySQLTableUtils.class.getName()).log(Level.ERROR, e, null);
        } finally {
            // The statement is closed before the connection goes back to the pool, and a failed
            // close is only logged so the release still happens.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    LoggerFactory.getLogger(MySQLTableUtils.class.getName()).log(Level.ERROR, e, null);
                }
            }
            if (c != null) {
                database.releaseConnection(c);
            }
        }
    }
}
