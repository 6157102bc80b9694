/*
 * Looks up a data source from the "common.properties" configuration, opens a connection to read
 * its JDBC URL, and picks a database type name from that URL's prefix. The static factory create
 * is the only way to build an instance. On a configuration or SQL failure it logs the error and
 * ends the process, so any instance a caller gets holds both a data source and a recognised type
 * name.
 */
package com.quabelor.epic.client.serialization;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.util.DataSourceCreator;
import com.quabelor.epic.util.UnreachableException;

import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;

class DbConnection {
    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(DbConnection.class);

    private final static String DATABASE_CONFIG = "common.properties";

    private final DataSource dataSource;
    /**
     * One of "sqlserver", "oracle" or "postgresql", as chosen in create; FromDatabaseSerializer
     * passes it to Snapshot.createSnapshots.
     */
    private final String dbms; // database management system

    private DbConnection(DataSource dataSource, String dbms) {
        this.dataSource = dataSource;
        this.dbms = dbms;
    }

    static DbConnection create() {
        final DataSource dataSource;
        final String dbms;

        try {
            dataSource = DataSourceCreator.getDataSource(DATABASE_CONFIG);
            // A connection is opened here only to read the URL from its metadata; the URL prefix
            // is the sole input for choosing the type.
            String urlString = dataSource.getConnection().getMetaData().getURL();
            if (urlString == null) {
                throw new SQLException("NULL URL String");
            }
            if (urlString.startsWith("jdbc:sqlserver:") || urlString.startsWith("jdbc:jtds:")) {
                dbms = "sqlserver";
            } else if (urlString.startsWith("jdbc:oracle:")) {
                dbms = "oracle";
            } else if (urlString.startsWith("jdbc:postgresql:")) {
                dbms = "postgresql";
            } else {
                throw new SQLException("Unsupported database management system: " + urlString);
            }
        } catch (IOException e) {
            LOGGER.error("Could not create database connection to the production tables.  " + e.getLocalizedMessage(), e);
            // System.exit does not return normally, so this throw only lets the final locals
            // dataSource and dbms count as assigned on every path that reaches the return.
            System.exit(-1);
            throw new UnreachableException();
        } catch (SQLException e) {
            LOGGER.error("Could not create database connection to the production tables.  " + e.getLocalizedMessage(), e);
            System.exit(-1);
            throw new UnreachableException();
        }

        return new DbConnection(dataSource, dbms);
    }

    DataSource getDataSource() {
        return dataSource;
    }

    String getDbms() {
        return dbms;
    }
}
