/*
 * A contract for getting a non-null DatabaseConnection for a named instance.
 */
package com.mitebex.apex.dao.datasource;

import com.mitebex.apex.dao.DatabaseConnection;

import javax.validation.constraints.NotNull;

public interface DatabaseConnectionResolver {

    @NotNull DatabaseConnection getDatabaseConnection(String instance);

}
