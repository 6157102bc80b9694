/*
 * Synchronizes a team's whole membership from a staging table, starting from one staging row that
 * names the team. processRow loads the team by its key, resets the team's failed staging rows to
 * processing ('P'), and rebuilds the member list from every row not marked 'X' or 'R'. It then
 * saves the team and reports each resolved member and each 'R' row as a success. Per-team state
 * (team, external key, member list) is set by processRow and read later by markStagingTeamSuccess,
 * markMemberFailure and getTeamKey, so those calls depend on processRow having run for the same
 * team. cascadeWarningToMember reports the members of a team that cannot be processed.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointErrorLimitExceededException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidParentTeamException;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.datasynchronizer.services.DataSyncTeamMembershipService;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

/**
 * Row synchronizer for handling Team Memberships.  Memberships are considered part of the Team record and are
 * updated and retrieved together with it.
 * General Sequence:
 * 1) The Team referenced by the member row is retrieved by its reference key.
 * 2) Failed staging rows of that team are set to processing.
 * 3) All members of that team in the staging table that are not marked removed are added to a list of membership objects.
 *         a) Each member's record is looked up by its key, type and sub type.
 *         b) If the member record cannot be found, a failure is logged and the staging row is marked failed.
 * 4) Once the total team membership is compiled, the saveOrUpdate on the team is called to commit changes to the database
 * 5) For each of the completed memberships, success records are written PER ROW not per field
 * 6) Removed members of the team are reported as successes
 **/
public class EnterpriseTeamMembershipTeamSynchronizerImpl extends AbstractRowSynchronizer implements EnterpriseTeamMembershipTeamSynch {

    /**
     * Row handler for the member query in processRow. Each resolved member is appended to the
     * shared members list that processRow saves on the team. A row that fails is left out of that
     * list, marked failed in staging, and reported, so the rest of the team can still be saved.
     */
    private class TeamCallbackHandler implements RowCallbackHandler
    {
        /**
         * Extracts the team member key and the member type from the row. Looks up the member record and adds
         * it to the list of members.  If the member cannot be found, an error is generated in staging and the report.
         * @param resultSet
         * @throws SQLException
         */
        @Override
        public void processRow (ResultSet resultSet) throws SQLException
        {

            try
            {
                // The team key comes from the team-key field synchronizer, whose value setTeam
                // extracted from the triggering row, not from this member row.
                String teamKey = getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.TEAM_KEY_FIELD).getStageFieldValue();
                String memberKey = resultSet.getString(MEMBER_KEY_FIELD);
                getReportKeeper().startProcess(ProcessLevel.ROW);
                // The audit row key is "team--member", for example "T1--M7", so audit events
                // raised while resolving this member are tied to that pair.
                SynchronizerAuditEventFactory.setRowKey(teamKey + "--" + memberKey);
                // A null result means the lookup found no recipient for the key, type and sub
                // type. It is turned into AlarmPointNotFoundException so that it goes through the
                // same failure path as the other errors.
                GroupableRecipient member = getMember(resultSet);

                if (member == null) {
                    StringBuilder sb = new StringBuilder();

                    sb.append("Could not find member record for member key: ").append(memberKey).append(" of type ")
                            .append(getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_TYPE_FIELD).getStageFieldValue())
                            .append(" in Team: ").append(teamKey);

                    throw new AlarmPointNotFoundException(sb.toString());
                }

                // Only members that resolve are added, so a failed row drops that member from the
                // saved team.
                getMembers().add(new TeamMembership(member));
            }
            catch (Exception ex) {
                SynchronizerAuditEvent sae;
                // The audit event is chosen by exception type. Not-found is reported as
                // MISSING_REQUIRED against the member key field, invalid data as INVALID_VALUE
                // against the member type field, and any other error as a generic FIELD_ERROR.
                if (ex instanceof AlarmPointNotFoundException) {
                    sae = SynchronizerAuditEventFactory.getFieldAuditEvent(AlarmPointSyncAuditEventType.MISSING_REQUIRED,
                            getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_KEY_FIELD).getStageFieldName(),
                            getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_KEY_FIELD).getStageFieldValue(),
                            AlarmPointSyncStatusType.FAILURE);
                } else if (ex instanceof AlarmPointInvalidDataException) {
                    sae = SynchronizerAuditEventFactory.getFieldAuditEvent(AlarmPointSyncAuditEventType.INVALID_VALUE,
                            getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_TYPE_FIELD).getStageFieldName(),
                            getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_TYPE_FIELD).getStageFieldValue(),
                            AlarmPointSyncStatusType.FAILURE);
                } else {
                    sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD,
                            AlarmPointSyncAuditEventType.FIELD_ERROR,
                            AlarmPointSyncStatusType.FAILURE);

                }
                // The exception message becomes the audit text whichever event type was chosen.
                sae.setAuditMessage(ex.getMessage());

                // The staging update sits in a try with the reporting in finally. The failure is
                // still reported and audited even if marking the row throws, although that
                // exception then propagates out of this handler.
                try {
                    // The sequence number identifies this one staging row within the team, so only
                    // this member's row is set to the failure marker.
                    markMemberFailure(resultSet.getString(getStagingFieldName(MEMBER_SEQUENCE_FIELD)), resultSet.getStatement().getConnection());
                } finally {
	                Map<String, Object> details = new HashMap<>();
	                details.put("Member Sequence Number", resultSet.getLong(getStagingFieldName(MEMBER_SEQUENCE_FIELD)));
                    getReportKeeper().submitFailure(getTeamKey(), details, ex);
	                getReportKeeper().endProcess(ProcessLevel.ROW);
	                // The failure is counted on the outer synchronizer, so failures across all
	                // member rows add up to one total.
	                EnterpriseTeamMembershipTeamSynchronizerImpl.this.incrementFailureCount(ex);
                    /* Output failure record audit */
                    getAuditSyncService().logErrorAuditEvent(sae);

                    // A second, row-level COMPLETE/FAILURE event closes the row after the
                    // field-level event.
                    SynchronizerAuditEvent rowFailureEvent = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW,
                            AlarmPointSyncAuditEventType.COMPLETE,
                            AlarmPointSyncStatusType.FAILURE);

                    getAuditSyncService().logErrorAuditEvent(rowFailureEvent);
                }

            }
        }

        /**
         * The key, type and sub type are extracted into their field synchronizers in that order.
         * The audit field name is set before each extraction so an error raised there is
         * attributed to the right field. The values are then passed to the membership service, and
         * its result may be null.
         */
        private GroupableRecipient getMember (ResultSet resultSet) throws SQLException
        {
            FieldSynchronizer memberKeySync = getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_KEY_FIELD);
            FieldSynchronizer memberTypeSync = getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_TYPE_FIELD);
            FieldSynchronizer memberSubTypeSync = getFieldSynchronizers().get(EnterpriseTeamMembershipTeamSynchronizerImpl.MEMBER_SUB_TYPE_FIELD);

            SynchronizerAuditEventFactory.setFieldName(memberKeySync.getModelPropertyName());
            memberKeySync.extractStagingValue(resultSet);
            SynchronizerAuditEventFactory.setFieldName(memberTypeSync.getModelPropertyName());
            memberTypeSync.extractStagingValue(resultSet);
            SynchronizerAuditEventFactory.setFieldName(memberSubTypeSync.getModelPropertyName());
            memberSubTypeSync.extractStagingValue(resultSet);

            return getTeamMembershipService().getGroupableRecipient(memberKeySync.getStageFieldValue(),
                    memberTypeSync.getStageFieldValue(),
                    memberSubTypeSync.getStageFieldValue());
        }
    }

    private static final String TEAM_KEY_FIELD  ="team_key";
    private static final String MEMBER_KEY_FIELD = "member_key";
    private static final String MEMBER_TYPE_FIELD = "member_type";
    private static final String MEMBER_SUB_TYPE_FIELD = "member_sub_type";
    private static final String MEMBER_SEQUENCE_FIELD = "member_sequence_number";
    private static final String ACTION_FIELD_NAME = "alarmpoint_action";
    private static final String LAST_CHANGE_FIELD   = "last_sync_date";

    /**
     * Passed to setTimestamp so last_sync_date values are bound in the GMT zone.
     */
    private final Calendar GMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    private DataSyncTeamMembershipService teamMembershipService;
    /**
     * Replaced with a new list at the start of every processRow, so members never carry over from
     * one team to the next.
     */
    private List<TeamMembership> members;
    private AlarmPointDataSource stagingDataSource;
    /**
     * Set by setTeam. It is null if the lookup failed, and getTeamKey dereferences it.
     */
    private Team team;
    private String externalKey;
    /**
     * Process a row.
     *
     * @param resultSet
     * @throws SQLException
     */
    @Override
    public void processRow (ResultSet resultSet) throws SQLException {
        // A new template over the staging data source is created per call. Each statement below
        // gets its connection through it.
        JdbcTemplate jdbcTemplate = new JdbcTemplate(getStagingDataSource());

        //Retrieve Team
        setTeam(resultSet);

        //Start with an empty member list
        setMembers(new ArrayList<>());

        /* Set failed members of the team to Processing status */
        jdbcTemplate.update(new PreparedStatementCreator() {

            @Override
            public PreparedStatement createPreparedStatement (Connection conn) throws SQLException {
                PreparedStatement preparedStatement = conn.prepareStatement(makeStagingSQL( " = 'F' "));
                preparedStatement.setString(1, "P");
                // Bind order follows makeStagingSQL: action value, last_sync_date, team key.
                preparedStatement.setTimestamp(2, getProcessTimestamp(), GMT);
                preparedStatement.setString(3, getTeamKey());
                return preparedStatement;
            }
        });

        /* Collect all non-removed members */
        jdbcTemplate.query(new PreparedStatementCreator() {
            @Override
            public PreparedStatement createPreparedStatement (Connection con) throws SQLException {
                // Rows whose action is 'X' or 'R' are left out, so they never become members of
                // the saved team.
                PreparedStatement preparedStatement = con.prepareStatement(makeTeamMemberQuery(" NOT IN ('X', 'R') "));
                preparedStatement.setString(1, getTeamKey());
                return preparedStatement;
            }
        }, new EnterpriseTeamMembershipTeamSynchronizerImpl.TeamCallbackHandler());

        /* Update the team with the new members */
        getTeam().setMembers(getMembers());
        // The team is saved once, with the full list built by the handler. Members that are not in
        // the list, such as removed or unresolved ones, are therefore not part of the saved
        // membership.
        getDataSynchronizationService().saveOrUpdate(getTeam());

        /* Log successes for each returned member row */
        for (TeamMembership teamMembership : getMembers()) {
            GroupableRecipient gr = teamMembership.getRecipient();
            getReportKeeper().startProcess(ProcessLevel.ROW);
            // The report key here uses ':' between team and member, unlike the "--" used for audit
            // row keys.
            getReportKeeper().submitSuccess(getTeam().getExternalKey() + ":" + gr.getExternalKey(), null);
            
            /*
             * A team row yields a list of member rows, so the ROW process level and the
             * row key are reset for each successful member.
             */
            String memberKey = gr.getExternalKey();
            // A member without an external key falls back to its target name for the audit row
            // key.
            memberKey = (memberKey == null) ? gr.getTargetName() : memberKey;
            SynchronizerAuditEventFactory.setRowKey(getTeamKey() + "--" + memberKey);
            getReportKeeper().endProcess(ProcessLevel.ROW);
        }

        /* Mark removed members in reporting */
        jdbcTemplate.query(new PreparedStatementCreator() {
            @Override
            public PreparedStatement createPreparedStatement (Connection con) throws SQLException {
                // The appended clause " = ? " makes the action value parameter 2, bound below as
                // 'R' after the team key.
                PreparedStatement preparedStatement = con.prepareStatement(makeTeamMemberQuery(" = ? "));
                preparedStatement.setString(1, getTeamKey());
                preparedStatement.setString(2, "R");
                return preparedStatement;
            }
        }, new RowCallbackHandler() {
            @Override
            public void processRow (ResultSet resultSet) throws SQLException {
                // 'R' rows are only reported as successes here; their staging action is updated
                // later by markStagingTeamSuccess.
                String teamKey = getFieldSynchronizers().get(TEAM_KEY_FIELD).getStageFieldValue();
                String memberKey = resultSet.getString(MEMBER_KEY_FIELD);
                String rowKey = teamKey + "--" + memberKey;
                SynchronizerAuditEventFactory.setRowKey(rowKey);
                getReportKeeper().startProcess(ProcessLevel.ROW);
                getReportKeeper().submitSuccess(rowKey, null);
                getReportKeeper().endProcess(ProcessLevel.ROW);
            }
        });

    }

    /**
     * Loads the team named by the row and records its key in externalKey. The audit row key is set
     * before the null check, so the AlarmPointInvalidParentTeamException raised for a missing team
     * is attributed to that row.
     */
    private void setTeam (ResultSet resultSet) throws SQLException
    {
        // The member key is read from the synchronizer's current value, not extracted from this
        // row, and is used only for the audit row key.
        FieldSynchronizer memberKeyField = getFieldSynchronizers().get(MEMBER_KEY_FIELD);
        String memberKey = memberKeyField.getStageFieldValue();
        FieldSynchronizer teamKeyFieldSynchronizer = getFieldSynchronizers().get(TEAM_KEY_FIELD);
        // Extraction must come before getStageFieldValue, since the value comes from the row
        // passed in.
        teamKeyFieldSynchronizer.extractStagingValue(resultSet);
        externalKey = teamKeyFieldSynchronizer.getStageFieldValue();
        team = (Team)getDataSynchronizationService().getModelObjectByReferenceKey(getExternalKey());
        StringBuilder target = new StringBuilder();
        target.append(externalKey).append("--").append(memberKey);
        SynchronizerAuditEventFactory.setRowKey(target.toString());
        if (getTeam() == null) {
            throw new AlarmPointInvalidParentTeamException("Could not find team with external key: " + teamKeyFieldSynchronizer.getStageFieldValue());
        }
    }

    /**
     * Builds a select of member key, type, sub type and sequence for one team (parameter 1).
     * notInClause is appended right after the action column, so it must start with a space and may
     * add parameter 2. The sequence is cast to int so that rows order numerically, for example "9"
     * before "10", with key, type and sub type as tie-breakers.
     */
    private String makeTeamMemberQuery (String notInClause)
    {
        return "SELECT " + getStagingFieldName(MEMBER_KEY_FIELD)+
                ", " + getStagingFieldName(MEMBER_TYPE_FIELD) +
                ", " + getStagingFieldName(MEMBER_SUB_TYPE_FIELD) +
                ", " + getStagingFieldName(MEMBER_SEQUENCE_FIELD)+
                " FROM " + getTableName() +
                " WHERE " + getStagingFieldName(TEAM_KEY_FIELD) + " = ?" +
                " AND " + ACTION_FIELD_NAME + notInClause +
                " ORDER BY CAST(" + getStagingFieldName(MEMBER_SEQUENCE_FIELD)+" AS int), " +
                getStagingFieldName(MEMBER_KEY_FIELD)+
                ", "+getStagingFieldName(MEMBER_TYPE_FIELD)+
                ", "+getStagingFieldName(MEMBER_SUB_TYPE_FIELD);
    }

    /**
     * Mark the staging rows of this team's members as successfully updated or removed
     *
     * @param conn
     */
    @Override
    public void markStagingTeamSuccess (Connection conn) {
          // Rows still open for the team, meaning any action other than 'R', 'X' or 'F', get the
          // update success marker. Failed members keep 'F'.
          String sqlString = makeStagingSQL("NOT IN ('R', 'X', 'F')");
        markStaging(conn, sqlString, RowAction.UPDATE_ACTION.getSuccessMarker());
        //Mark removed members
        sqlString = makeStagingSQL("IN ('R', 'X')");
        // 'R' and 'X' rows get the remove success marker.
        markStaging(conn, sqlString, RowAction.REMOVE_ACTION.getSuccessMarker());
	}

    /**
     * Runs one UPDATE built by makeStagingSQL on the caller's connection, binding the marker, the
     * GMT timestamp and externalKey. The statement is always closed, but the connection is left to
     * the caller.
     */
    private void markStaging (Connection conn, String sqlString, String mark)
    {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = conn.prepareStatement(sqlString);
            preparedStatement.setString(1, mark);
            preparedStatement.setTimestamp(2, getProcessTimestamp(), GMT);
            preparedStatement.setString(3, getExternalKey());
            preparedStatement.executeUpdate();
        }
        catch (SQLException ex)
        {
            // The SQLException is translated through Spring, with error codes resolved from the
            // staging data source, into an unchecked DataAccessException that carries the SQL
            // text.
            throw new SQLErrorCodeSQLExceptionTranslator(getStagingDataSource())
                    .translate("ConnectionCallback", sqlString, ex);
        }
        finally {
            JdbcUtils.closeStatement(preparedStatement);
        }
    }

    /**
     * The SQL has three parameters: new action, last_sync_date and team key. actionQuery follows
     * the action column and a space; for example " = 'F' " yields "alarmpoint_action  = 'F' ".
     */
    private String makeStagingSQL (String actionQuery)
    {
        return "UPDATE " + getTableName() +
                " SET " + ACTION_FIELD_NAME +  " = ? ," +
                LAST_CHANGE_FIELD + " = ? " +
                " WHERE " + getStagingFieldName(TEAM_KEY_FIELD) + " = ? AND " +
                ACTION_FIELD_NAME + " " + actionQuery;
    }

    /**
     * Sets one member row, matched by team key and sequence number, to the failure marker. If no
     * row matches, it throws AlarmPointDatabaseAccessException instead of silently doing nothing.
     */
    private void markMemberFailure (String memberSequenceNumber, Connection conn) {
        String sqlString = makeMemberSQL();
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = conn.prepareStatement(sqlString);
            preparedStatement.setString(1, RowAction.getFailureMarker());
            preparedStatement.setTimestamp(2, getProcessTimestamp(), GMT);
            preparedStatement.setString(3, getTeamKey());
            // The sequence number is bound as a string, as read from the result set.
            preparedStatement.setString(4, memberSequenceNumber);
            int rows = preparedStatement.executeUpdate();

            if (rows == 0) {
                throw new AlarmPointDatabaseAccessException("Could not update staging table status for: " + getTeamKey());
            }
        }
        catch (SQLException ex)
        {
            throw new SQLErrorCodeSQLExceptionTranslator(getStagingDataSource())
                    .translate("ConnectionCallback", makeMemberSQL(), ex);
        }
        finally {
            JdbcUtils.closeStatement(preparedStatement);
        }
    }

    /**
     * Reports every non-'R' member row of a team as a row-level warning, naming the team that
     * could not be processed. The team key comes from the field synchronizer rather than
     * getTeamKey, because the team object may be null when the team lookup failed.
     */
    @Override
    public void cascadeWarningToMember () {
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(getStagingDataSource());
        jdbcTemplate.query(new PreparedStatementCreator() {

            @Override
            public PreparedStatement createPreparedStatement (Connection conn) throws SQLException {
                PreparedStatement preparedStatement = conn.prepareStatement(makeTeamMemberQuery(" NOT IN ('R') "));
                preparedStatement.setString(1, getFieldSynchronizers().get(TEAM_KEY_FIELD).getStageFieldValue());
                return preparedStatement;
            }
        }, new RowCallbackHandler() {
            @Override
            public void processRow (ResultSet resultSet) {
                String teamKey = getFieldSynchronizers().get(TEAM_KEY_FIELD).getStageFieldValue();
                try {
                    String memberKey = resultSet.getString(MEMBER_KEY_FIELD);
                    StringBuilder rowKey = new StringBuilder();
                    rowKey.append(teamKey).append("--").append(memberKey);
                    SynchronizerAuditEventFactory.setRowKey(rowKey.toString());

                    StringBuilder sb = new StringBuilder();
                    sb.append("Cannot process member ").append(memberKey)
                            .append(" because the Team it references (")
                            .append(teamKey).append(") cannot be processed.");

                    SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.ROW,
                            AlarmPointSyncAuditEventType.COMPLETE,
                            AlarmPointSyncStatusType.WARNING);
                    sae.setAuditMessage(sb.toString());
                    getAuditSyncService().logWarnAuditEvent(sae);
                    getReportKeeper().startProcess(ProcessLevel.ROW);
                    // The report keeps the member under the team key, while the audit event
                    // carries the "team--member" row key.
                    getReportKeeper().submitSuccess(teamKey, null);
                    getReportKeeper().endProcess(ProcessLevel.ROW);
                    
                } catch (Exception e) {
                    if (e instanceof AlarmPointErrorLimitExceededException) {
                        throw (AlarmPointErrorLimitExceededException) e;
                    }
                }
            }
        });

    }

    /**
     * The SQL has four parameters: new action, last_sync_date, team key and member sequence
     * number.
     */
    private String makeMemberSQL()
    {
        return "UPDATE " + getTableName() +
                " SET " + ACTION_FIELD_NAME +  " = ? ," +
                LAST_CHANGE_FIELD + " = ? " +
                " WHERE " + getStagingFieldName(TEAM_KEY_FIELD) + " = ? AND " +
                getStagingFieldName(MEMBER_SEQUENCE_FIELD) + " = ? ";
    }

    /**
     * Requires setTeam to have loaded a team; with a null team this dereference fails.
     */
    protected String getTeamKey()
    {
        return getTeam().getExternalKey();
    }

    protected Team getTeam () {
        return team;
    }
    
    @Override
    public AlarmPointDataSource getStagingDataSource () {
        return stagingDataSource;
    }
    
    @Override
    public void setStagingDataSource (AlarmPointDataSource dataSource) {
        stagingDataSource = dataSource;
    }

    public List<TeamMembership> getMembers () {
        return members;
    }

    public void setMembers( List<TeamMembership> members ) {
        this.members = members;
    }

    public DataSyncTeamMembershipService getTeamMembershipService() {
        return teamMembershipService;
    }

    public void setTeamMembershipService(DataSyncTeamMembershipService teamMembershipService) {
        this.teamMembershipService = teamMembershipService;
    }

    @Override
    public String getExternalKey() {
        return externalKey;
    }
}
