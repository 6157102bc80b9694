/*
 * Callback that runs work on an open JDBC connection and receives any exception that work throws.
 */
package com.mitebex.apex.dao.jdbc;

import java.sql.Connection;

public interface SimpleJDBCExecutionCallback {
	public void doInConnection(Connection connection) throws Exception;
	public void handleException(Exception ex);
}
