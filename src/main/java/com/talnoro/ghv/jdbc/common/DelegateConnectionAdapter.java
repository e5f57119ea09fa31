/*
 * Wraps a JDBC connection so that each Connection method calls the same method of the wrapped
 * connection with the same arguments, and hands back its result or its exception unchanged. The
 * adapter keeps no state beyond that connection, so transactions, savepoints, warnings, client
 * info and closed state all live in the delegate. Statements, LOBs and metadata come back as the
 * delegate's own objects. A subclass that overrides one method changes only that call, and each
 * method it leaves alone keeps forwarding.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection that passes every call on to another connection. Subclasses override the calls
 * they change.
 */
public class DelegateConnectionAdapter implements Connection {

    /**
     * Set once in the constructor and never checked for null; with a null delegate, each
     * forwarding call fails with a NullPointerException.
     */
    private final Connection m_delegate;

    /**
     * @param delegate the connection that the calls go to
     */
    public DelegateConnectionAdapter(Connection delegate) {
        m_delegate = delegate;
    }

    /**
     * Each statement factory returns the delegate's statement as is. The overloads of
     * createStatement, prepareStatement and prepareCall each forward on their own rather than
     * through one another, so a subclass that must see the SQL or wrap statements overrides every
     * overload.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return m_delegate.createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return m_delegate.prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return m_delegate.prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return m_delegate.nativeSQL(sql);
    }

    /**
     * The autocommit mode is held only by the delegate. The commit and rollback calls below act on
     * the delegate's transaction under whatever mode was set here, and the adapter buffers
     * nothing.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        m_delegate.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return m_delegate.getAutoCommit();
    }

    @Override
    public void commit() throws SQLException {
        m_delegate.commit();
    }

    @Override
    public void rollback() throws SQLException {
        m_delegate.rollback();
    }

    /**
     * Closing the adapter closes the delegate, and isClosed reports the delegate's state, so a
     * delegate closed directly also reads as closed through the adapter.
     */
    @Override
    public void close() throws SQLException {
        m_delegate.close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return m_delegate.isClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return m_delegate.getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        m_delegate.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return m_delegate.isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        m_delegate.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return m_delegate.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        m_delegate.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return m_delegate.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return m_delegate.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        m_delegate.clearWarnings();
    }

    /**
     * The type and concurrency constants are passed through unchecked, and the delegate alone
     * decides which values it accepts.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return m_delegate.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return m_delegate.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return m_delegate.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return m_delegate.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        m_delegate.setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        m_delegate.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return m_delegate.getHoldability();
    }

    /**
     * Savepoints are created by the delegate and are handed back to it unchanged in
     * rollback(Savepoint) and releaseSavepoint. A subclass that wraps the savepoints it returns
     * must therefore unwrap them in both of those methods as well.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        return m_delegate.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return m_delegate.setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        m_delegate.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        m_delegate.releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return m_delegate.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return m_delegate.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return m_delegate.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return m_delegate.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return m_delegate.prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return m_delegate.prepareStatement(sql, columnNames);
    }

    @Override
    public Clob createClob() throws SQLException {
        return m_delegate.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return m_delegate.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return m_delegate.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return m_delegate.createSQLXML();
    }

    /**
     * The timeout, in seconds under the JDBC contract, reaches the delegate unchanged, and a
     * negative value is left for the delegate to reject.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        return m_delegate.isValid(timeout);
    }

    /**
     * Declared to throw only SQLClientInfoException, as the delegate's method is, so the exception
     * passes through without any conversion.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        m_delegate.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        m_delegate.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return m_delegate.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return m_delegate.getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return m_delegate.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return m_delegate.createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        m_delegate.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return m_delegate.getSchema();
    }

    /**
     * The executor only runs whatever work the delegate's abort gives it. The adapter adds no work
     * of its own and does not check the executor for null.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        m_delegate.abort(executor);
    }

    /**
     * The milliseconds value is passed through as is, so what zero or a negative value means is up
     * to the delegate.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        m_delegate.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return m_delegate.getNetworkTimeout();
    }

    /**
     * Unwrapping is asked of the delegate alone, so a request for this adapter's own class, or a
     * subclass of it, gets the delegate's answer and never returns this object.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return m_delegate.unwrap(iface);
    }

    /**
     * Asks only the delegate, so the answer never accounts for the adapter itself or any subclass
     * wrapping it.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return m_delegate.isWrapperFor(iface);
    }
}
