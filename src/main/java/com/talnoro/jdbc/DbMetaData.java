/*
 * Caches per-pool facts read once from JDBC metadata: the extra characters allowed in identifiers
 * and whether constant selects need Oracle's dual table. createDbMetaData builds one instance per
 * pool, getDbMetaData finds it, and removeDbMetaData drops it and returns any borrowed connection.
 * holdConnection and releaseConnection reference-count one shared connection, so each hold needs
 * one matching release.
 */
package com.talnoro.jdbc;

import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;
import java.util.HashMap;

/**
 * note that all attributes are considered to be static. once acquired they are
 * always valid
 */
public class DbMetaData {
	private static HashMap<DbConnectionPool, DbMetaData> m_connMetaData = new HashMap<DbConnectionPool, DbMetaData>();

	private DbConnectionPool m_dbConnPool;
	private Connection m_connection;
	/**
	 * Number of outstanding holds on m_connection: a hold at zero borrows the connection and a
	 * release at one returns it.
	 */
	private int m_holdRefCount = 0;

	private String m_extraNameChars;
	private String m_dummyTable;

	private DbMetaData(DbConnectionPool cn) throws GHException {
		try {
			m_dbConnPool = cn;

			holdConnection();
			DatabaseMetaData md = m_connection.getMetaData();
			m_extraNameChars = md.getExtraNameCharacters();

			String dbType = md.getDatabaseProductName();
			// Oracle needs a dummy table to select constants from
			if (dbType.equalsIgnoreCase("Oracle")) {
				m_dummyTable = "dual";
			} else {
				m_dummyTable = "";
			}

		} catch (Exception e) {
			throw new GHException("Failed to initialise DB meta-data for db: "
					+ m_dbConnPool.getDatabaseId(), e);
		} finally {
			releaseConnection();
		}
	}

	public void holdConnection() throws GHException {
		try {
			if (m_connection == null && m_holdRefCount == 0) {
				m_connection = m_dbConnPool.getConnection();
			}
			m_holdRefCount++;

		} catch (Exception e) {
			throw new GHException("Failed to obtain a connection from pool");
		}
	}

	public void releaseConnection() {
		// With two holds, the first release only lowers the count to one; the second returns the
		// connection and clears it, so the next hold borrows afresh.
		if (m_connection != null && m_holdRefCount == 1) {
			m_dbConnPool.releaseConnection(m_connection);
			// set connection reference to null to ensure we get a reference on
			// next call
			m_connection = null;
			m_holdRefCount = 0;

		} else {
			m_holdRefCount--;
		}
	}

	private void X_forceReleaseConnection() {
		m_holdRefCount = 0;
		if (m_connection != null) {
			m_dbConnPool.releaseConnection(m_connection);
			// set connection reference to null to ensure we get a reference on
			// next call
			m_connection = null;
		}
	}

	public boolean isReservedWord(String token) {
		// For token Order on Oracle the query is select 1 as Order, 1 as order, 1 as ORDER from
		// dual; any exception, including a failed connection, is read as a reserved word.
		String qry = "select 1 as " + token + ", 1 as " + token.toLowerCase()
				+ ", 1 as " + token.toUpperCase();

		if (m_dummyTable.length() != 0) {
			qry += " from " + m_dummyTable;
		}

		Statement st = null;
		boolean cnHeld = false;
		try {
			// Uses a connection the caller already holds without touching the count; otherwise
			// takes its own hold and drops it in the finally block.
			if (m_connection == null) {
				holdConnection();
				cnHeld = true;
			}
			st = m_connection.createStatement();
			st.execute(qry);
		} catch (Exception e) {
			// something failed so token must be a reserved word
			return true;
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
				}
			}
			if (cnHeld) {
				releaseConnection();
			}
		}

		return false;
	}

	public boolean isValidCharacter(char c) {
		String z = String.valueOf(c);

		// \w matches ASCII letters, digits and underscore; other characters pass only if the
		// driver reports them as extra name characters.
		if (z.matches("[\\w]")) {
			return true;
		} else if ((m_extraNameChars.indexOf(c) != -1)) {
			// one of the database's extra name characters
			return true;
		}

		return false;
	}

	public synchronized static DbMetaData getDbMetaData(DbConnectionPool cn) {
		return m_connMetaData.get(cn);
	}

	public synchronized static DbMetaData createDbMetaData(DbConnectionPool cn)
			throws GHException {
		// If construction throws, nothing is cached and a later call tries again.
		if (!m_connMetaData.containsKey(cn)) {
			DbMetaData d = new DbMetaData(cn);
			m_connMetaData.put(cn, d);
			return d;
		}
		return m_connMetaData.get(cn);
	}

	public synchronized static void removeDbMetaData(DbConnectionPool cn) {
		DbMetaData md = m_connMetaData.remove(cn);
		if (md != null) {
			md.X_forceReleaseConnection();
		}
	}

}
