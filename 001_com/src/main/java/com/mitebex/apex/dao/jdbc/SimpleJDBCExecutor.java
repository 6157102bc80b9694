/*
 * Contract for running a callback on a JDBC connection built from the connection settings returned
 * by getConnectionInfo.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.DatabaseConnection;

public interface SimpleJDBCExecutor {
	public static final String BEAN_NAME = "simpleJDBCExecutor";

	public DatabaseConnection getConnectionInfo();
	public void execute(SimpleJDBCExecutionCallback callback);
}
