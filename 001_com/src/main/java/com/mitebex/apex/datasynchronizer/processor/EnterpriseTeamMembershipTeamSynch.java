package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface used to define a team row processor.
 *
 */
public interface EnterpriseTeamMembershipTeamSynch extends EnterpriseRowSynchronizer
{
    /**
     * Process a row.
     * @param resultSet
     * @throws SQLException
     */
    void processRow(ResultSet resultSet) throws SQLException;
    /**
     * Gets the staging field name based on the field synchronizer lookup key
     * @param fieldNameKey
     * @return Name of the staging field
     */
    default String getStagingFieldName(String fieldNameKey)
    {
        // The lookup key must be registered among the field synchronizers; an unknown key yields
        // null here and the next line throws a NullPointerException.
        FieldSynchronizer fieldSynchronizer = getFieldSynchronizers().get(fieldNameKey);
        // Returns the staging column name, not a value, so callers can splice it into SQL text.
        return fieldSynchronizer.getStageFieldName();
    }

	/**
	 * Mark the staging rows of this team's members as successfully updated or removed
	 * @param conn
	 */
	void markStagingTeamSuccess(Connection conn);

    /**
     * Get the datasource used for staging
     * @return the staging datasource
     */
    AlarmPointDataSource getStagingDataSource();

    /**
     * Get the external key for the team referenced in this row
     * @return the team's external key
     */
    String getExternalKey();
    /**
     * Logs a warning for all members of a team that cannot be processed
     */
    void cascadeWarningToMember();
}
