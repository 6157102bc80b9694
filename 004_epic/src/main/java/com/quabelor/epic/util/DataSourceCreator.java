package com.quabelor.epic.util;

import java.io.IOException;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Creates the data source of the database named in a properties file (plain or encrypted, see
 * {@link PropertiesLoader}) with the keys JDBC_DRIVER_CLASS_NAME, JDBC_URL, JDBC_USERNAME and
 * JDBC_PASSWORD.
 */
public class DataSourceCreator {

    private DataSourceCreator() {
    }

    public static DataSource getDataSource(final String configFileName) throws IOException {
        final Properties props = PropertiesLoader.loadProperties(configFileName);

        final DriverManagerDataSource dataSource = new DriverManagerDataSource();
        try {
            dataSource.setDriverClassName(PropertiesLoader.getTrimmedMandatoryProperty(props, "JDBC_DRIVER_CLASS_NAME"));
        } catch (IllegalStateException e) {
            throw new IOException("Could not load the JDBC driver named in " + configFileName, e);
        }
        dataSource.setUrl(PropertiesLoader.getTrimmedMandatoryProperty(props, "JDBC_URL"));
        dataSource.setUsername(PropertiesLoader.getTrimmedMandatoryProperty(props, "JDBC_USERNAME"));
        dataSource.setPassword(PropertiesLoader.getMandatoryProperty(props, "JDBC_PASSWORD"));
        return dataSource;
    }
}
