/*
 * Opens a new DriverManager connection from the stored settings on each execute call, hands it to
 * the callback, and closes it once the callback finishes.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.DatabaseConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleJDBCExecutorImpl implements SimpleJDBCExecutor{
	private static final Log logger = LogFactory.getLog(SimpleJDBCExecutorImpl.class);
	private final DatabaseConnection connectionInfo;
	
	public SimpleJDBCExecutorImpl(DatabaseConnection connectionInfo){
		this.connectionInfo = connectionInfo;
	}

	@Override
	public void execute(SimpleJDBCExecutionCallback callback) {
		// The try-with-resources closes the connection whether doInConnection returns or throws. A
		// failure while opening the connection, running the callback or closing the connection is
		// passed to handleException, so only what handleException itself throws escapes execute.
		try (
			Connection connection = getConnection();
		){
			callback.doInConnection(connection);
		} catch (Exception e) {
			callback.handleException(e);
		}
	}
	
	@Override
	public DatabaseConnection getConnectionInfo(){
		return connectionInfo;
	}
	
	/**
	 * Each call opens a new connection, which the caller must close. Because the method is
	 * protected, a subclass can override it to obtain connections another way.
	 */
	protected Connection getConnection() throws SQLException{
		return DriverManager.getConnection(getConnectionInfo().getJdbcUrl(), getConnectionInfo().getUser(), getConnectionInfo().getPassword());
	}

}
