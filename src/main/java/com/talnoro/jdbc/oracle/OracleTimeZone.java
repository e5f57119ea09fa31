/*
 * Sets an Oracle connection's session time zone to the database time zone, which it reads by
 * querying DBTIMEZONE. Connections of any other type are left untouched.
 */
package com.talnoro.jdbc.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleConnection;

public class OracleTimeZone {
	public static void setTimeZone(Connection c) throws SQLException {
		if (! (c instanceof OracleConnection) ) {
			return;
		}
		OracleConnection oc= (OracleConnection) c;
		// If the query returns no row, the null is passed straight to setSessionTimeZone.
		String timezone = getPropertyFromDatabase(c, "SELECT DBTIMEZONE FROM DUAL");
		oc.setSessionTimeZone(timezone);
	}

	// Returns the first column of the first row of the query, or null if there is no row
	private static String getPropertyFromDatabase(Connection connection, String sql) throws SQLException {
		Statement statement= null;
		ResultSet resultset= null;
		try {
			statement= connection.createStatement();
			// Only one row is expected, so the fetch size is 1.
			statement.setFetchSize(1);
			resultset= statement.executeQuery(sql);
			if (resultset.next()) {
				return resultset.getString(1);
			}
			return null;
		} finally {
			if (resultset != null)
				resultset.close();
			if (statement != null)
				statement.close();
		}
	}

}
