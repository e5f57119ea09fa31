/*
 * Reads Oracle column metadata and writes large binary or character values into rows that a query
 * has locked. getNumOfColumns and getColumnMap both go through the private getColumns. That helper
 * limits the search to the connected user's schema and upper-cases the table pattern. storeReport
 * inserts a coverage row with an empty BLOB and reads the generated id back. It then hands saveLob
 * a select-for-update on that row, and saveLob streams the data in chunks and commits. Failures in
 * saveLob and storeReport are logged, not thrown.
 */
package com.talnoro.jdbc.oracle;

import com.talnoro.jdbc.DbTableUtils;
import com.talnoro.jdbc.IDbConnectionPool;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class OracleTableUtils implements DbTableUtils {

	/*
	 * Column reference into ResultSet, see JDK documentation for more details
	 * on this.
	 */
	private static final int COLUMN_TYPE  = 5;
	private static final int COLUMN_NAME  = 4;

	/**
	 * Largest number of bytes or chars passed to one write call in saveLob.
	 */
	private static final int BLOB_CHUNK = 10240; //10 kilo bytes

	private static ResultSet getColumns(DatabaseMetaData metaData, String tableNamePattern, String columnNamePattern) throws SQLException {
		// Oracle keeps unquoted names in upper case, so the table pattern is upper-cased. The
		// schema is the login user name, so tables owned by other schemas are not found.
		return metaData.getColumns(null, metaData.getUserName(), tableNamePattern.toUpperCase(), columnNamePattern);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.jdbc.DbTableUtils#getNumOfColumns(java.sql.DatabaseMetaData, java.lang.String, java.lang.String)
	 */
	public int getNumOfColumns(DatabaseMetaData metaData, String tableNamePattern, String columnNamePattern)  throws SQLException {
		int count = 0;
		ResultSet columnSet = null;

		try {
			 columnSet = getColumns(metaData, tableNamePattern, columnNamePattern);
			 // A JDBC ResultSet has no row count, so rows are counted one by one; each row is one
			 // matching column.
			 while(columnSet.next()) {
				 count++;
			 }
		} finally {
			if (columnSet != null) {
				columnSet.close();
			}
		}

		return count;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.jdbc.DbTableUtils#getColumnMap(java.sql.DatabaseMetaData, java.lang.String, java.lang.String)
	 */
	public Map<String, Integer> getColumnMap(DatabaseMetaData metaData, String tableNamePattern, String columnNamePattern) throws SQLException {
		// LinkedHashMap keeps the metadata row order, which JDBC sorts by table, then ordinal
		// position. If one column name matches in two tables, it keeps its first position but
		// takes the later type.
		Map<String, Integer> tuples = new LinkedHashMap<String, Integer>();

		ResultSet columnSet = null;

		try {
			 columnSet = getColumns(metaData, tableNamePattern, columnNamePattern);
			 while(columnSet.next()){
				 //Maps columns to types
				 tuples.put(columnSet.getString(COLUMN_NAME), columnSet.getInt(COLUMN_TYPE));
			 }
		} finally {
			if (columnSet != null) {
				columnSet.close();
			}
		}

		return tuples;
	}

	/**
	 *
	 * Saves the list of Lobs (Binary or Char) as a chunked stream, into the
	 * database.
	 *
	 * @param connection The connection to use.
	 * @param sql The SQL statement to execute.
	 * @param lobArrays The Lobs (either byte[] or char[]).
	 */
	public void saveLob(Connection connection, String sql, Object... lobArrays) {
		CallableStatement st = null;
		ResultSet resultSet = null;

		try {
			// The sql must return one row whose columns are the LOB locators, in the same order as
			// lobArrays.
			st = connection.prepareCall(sql);
			resultSet = st.executeQuery();
			// With no row, nothing is written and no commit happens.
			if(resultSet.next()){

				// blobIndex is the 1-based result column for the next LOB. It advances only for
				// byte[] or char[] arguments; other argument types are skipped without using a
				// column.
				int blobIndex = 1;
				for (Object lob : lobArrays) {
					if(lob instanceof byte[]){
						byte[] d = (byte[])lob;

						Blob myBlob = resultSet.getBlob(blobIndex++);
						// Writing from position 1 overwrites the LOB from its start.
						OutputStream os = myBlob.setBinaryStream(1);
						int buf = 0;
						int count;

						// buf is the chunk size, capped at the array length. For example, 25000
						// bytes are written as 10240, 10240, then 4520 at count 20480.
						if (BLOB_CHUNK > d.length) {
							buf = d.length;
						} else {
							buf = BLOB_CHUNK;
						}

						try {
							for( count = 0; count < d.length; count += BLOB_CHUNK) {
								os.write(d, count, (d.length - count) < buf ? (d.length - count) : buf);
							}
						} finally {
							// The stream is closed even when a write fails, before the next LOB is
							// handled.
							os.close();
						}
					}else if(lob instanceof char[]) {
						char[] d = (char[])lob;
					
						// A char[] takes the next column as a CLOB and shares the same counter as
						// the BLOBs.
						Clob myClob = resultSet.getClob(blobIndex++);
						Writer clobWriter = myClob.setCharacterStream(1);
						
						int buf = 0;
						int count;
						
						// Same chunking as the byte branch, counted in chars instead of bytes.
						if (BLOB_CHUNK > d.length) {
							buf = d.length;
						} else {
							buf = BLOB_CHUNK;
						}

						try {
							for( count = 0; count < d.length; count += BLOB_CHUNK) {
								clobWriter.write(d, count, d.length - count < buf ? d.length - count : buf);
							}
						} finally {
							clobWriter.close();
						}

					}
				}

				// The commit runs only after every LOB is written, so a failure part way skips it.
				connection.commit();
			}
		} catch (Exception e) {
			// Any failure, including a failed commit, is logged and swallowed, so callers cannot
			// tell whether the LOBs were stored.
			LoggerFactory.getLogger(OracleTableUtils.class.getName()).log(Level.ERROR, e, "Failed to insert BLOB.", new Object[] {});
		}
		finally {
			// The result set is closed before the statement that produced it.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					LoggerFactory.getLogger(OracleTableUtils.class.getName()).log(Level.ERROR, e, "Failed to close PreparedStatement.", new Object[] {});
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
					LoggerFactory.getLogger(OracleTableUtils.class.getName()).log(Level.ERROR, e, "Failed to close SQL Statement", new Object[] {});
				}
			}
		}
	}
	
	
	public void storeReport(IDbConnectionPool dbPool, Future<Object> key, String type, byte[] xmlReport ) {
		Connection c = null;
		CallableStatement cs = null;
		
		try {
			// Borrows a pooled connection, which is given back in finally.
			c = dbPool.getConnection();
			// The PL/SQL block inserts a row with a sequence id and an empty BLOB locator. It
			// returns the new id through the third parameter.
			cs = c.prepareCall( "begin insert into coverage( id, execution_id, type, bin ) values ( coverage_seq.nextval, ?, ?, EMPTY_BLOB() ) returning id into ?; end;" );
			// key.get() blocks until the Future completes, and its string form becomes
			// execution_id. An interrupted or failed Future goes to the catch below, so nothing is
			// inserted.
			cs.setString( 1, key.get().toString() );
			cs.setString( 2, type );
			cs.registerOutParameter( 3, Types.BIGINT );
			cs.execute();
			
			// The id from the out parameter goes into a select-for-update, which locks the new row
			// and returns its BLOB locator for saveLob to fill.
			String sql = new StringBuilder()
							.append( "select bin from coverage where id = " )
							.append( cs.getLong( 3 ) )
							.append( " for update" )
							.toString();
			
			// saveLob commits on c and logs its own errors, so the catch below only sees failures
			// from the insert step.
			saveLob( c, sql, (Object)xmlReport );
		}
		catch( Exception e ) {
			if( e instanceof InterruptedException ) {
				Thread.currentThread().interrupt();
			}
			LoggerFactory.getLogger(OracleTableUtils.class.getName()).log(Level.ERROR, e, "Error storing report.", new Object[] {});
		}
		finally {
			if( cs != null ) {
				try {
					cs.close();
				}
				catch( SQLException e ) {
					LoggerFactory.getLogger(OracleTableUtils.class.getName()).log(Level.ERROR, e, null, new Object[] {});
				}
			}
			
			// The connection goes back to the pool whether or not the insert succeeded.
			if( c != null )
				dbPool.releaseConnection( c );
		}
	}

}
