/*
 * Picks the vendor-specific DbTableUtils for a connection by reading the JDBC driver name from its
 * metadata and matching known substrings to a DatabaseVendor. The overloads chain from Connection
 * to metadata to vendor; metadata errors are logged and yield UNKNOWN, and UNKNOWN makes
 * getDbTableUtils throw.
 */
package com.talnoro.jdbc;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.jdbc.db2.DB2TableUtils;
import com.talnoro.jdbc.mssql.MSSQLTableUtils;
import com.talnoro.jdbc.mysql.MySQLTableUtils;
import com.talnoro.jdbc.oracle.OracleTableUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;

public class DbUtilFactory {

    public static DbTableUtils getDbTableUtils(Connection connection) throws SQLException {
        return getDbTableUtils(connection.getMetaData());
    }
    
    public static DbTableUtils getDbTableUtils(DatabaseMetaData databaseMetaData) throws SQLException {
    	return getDbTableUtils(getDatabaseFlavor(databaseMetaData));
    }

    public static DbTableUtils getDbTableUtils(DatabaseVendor dbVendor) throws SQLException {
    	switch (dbVendor) {
        case ORACLE:
            return new OracleTableUtils();
        case MYSQL:
            return new MySQLTableUtils();
        // Both the jTDS and the Microsoft driver map to the same SQL Server helper.
        case JTDS:
            return new MSSQLTableUtils();
        case MSSQL:
            return new MSSQLTableUtils();
        case DB2:
            return new DB2TableUtils();
        default :
            throw new RuntimeException("Unknown database flavor found");
    	}
    }
    
    public static DatabaseVendor getDatabaseFlavor(String driver) {
    	// Lowercased with a fixed English locale so matching does not depend on the default
    	// locale's case rules.
    	driver = driver.toLowerCase(Locale.ENGLISH);
        // The first matching substring wins, so order matters: a name containing both jtds and
        // microsoft yields JTDS, and any remaining name containing ibm yields DB2.
        if (driver.contains("oracle")) {
            return DatabaseVendor.ORACLE;
        }
        else if (driver.contains("mysql")) {
            return DatabaseVendor.MYSQL;
        }
        else if (driver.contains("jtds")) {
            return DatabaseVendor.JTDS;
        }
        else if (driver.contains("microsoft")) {
            return DatabaseVendor.MSSQL;
        }
        else if (driver.contains("ibm")) {
            return DatabaseVendor.DB2;
        }
        return DatabaseVendor.UNKNOWN;
    }
    
    public static DatabaseVendor getDatabaseFlavor(DatabaseMetaData databaseMetaData) {
    	DatabaseVendor flavour = DatabaseVendor.UNKNOWN;
    	try {
    		flavour = getDatabaseFlavor(databaseMetaData.getDriverName());
		} catch (SQLException ex) {
            // Logs and falls back to UNKNOWN instead of propagating; callers that go on to
            // getDbTableUtils then get a RuntimeException.
            LoggerFactory.getLogger(DbUtilFactory.class.getName()).log(Level.ERROR, ex, GHMessages.DbUtilFactory_dbNameError);
		}
        return flavour;
    }
    
    public static DatabaseVendor getDatabaseFlavor(Connection connection) {
    	DatabaseVendor flavour = DatabaseVendor.UNKNOWN;
    	try {
    		flavour = getDatabaseFlavor(connection.getMetaData());
    	} catch (SQLException e) {
    		LoggerFactory.getLogger(DbUtilFactory.class.getName()).log(Level.ERROR, GHMessages.DbUtilFactory_dbMetadataError);
    	}
    	return flavour;
    }
    
    public enum DatabaseVendor {
        ORACLE, MYSQL, JTDS, MSSQL, DB2, UNKNOWN;
    }
}
