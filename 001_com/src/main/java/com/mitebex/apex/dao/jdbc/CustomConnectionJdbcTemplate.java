package com.mitebex.apex.dao.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JdbcTemplate that tags the connection of each statement with an application name, so that a
 * running query can be found and cancelled by that name.
 */
public class CustomConnectionJdbcTemplate extends JdbcTemplate {

    private static final String APPLICATION_NAME = "ApplicationName";

    private final String applicationName;

    public CustomConnectionJdbcTemplate(DataSource dataSource, String applicationName) {
        super(dataSource);
        this.applicationName = applicationName;
    }

    @Override
    protected void applyStatementSettings(Statement stmt) throws SQLException {
        super.applyStatementSettings(stmt);
        if (applicationName != null) {
            stmt.getConnection().setClientInfo(APPLICATION_NAME, applicationName);
        }
    }
}
